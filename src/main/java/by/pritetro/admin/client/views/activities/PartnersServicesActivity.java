/*
 * Lists the partners offered for the service whose id App holds, optionally narrowed to one city.
 * onCreate wires the views and starts a background thread that reads city.json from assets, builds
 * a dropdown of city names and posts back to the main thread to attach it and call showData for
 * the first time. showData queries dbAdapter, turns each cursor row into a HashMap and keeps a row
 * when no city has been picked or when its city_id matches the id that getCityId finds for the
 * typed city. cityJson is written by that thread and read by showData, so within this class
 * filtering starts only after the posted runnable runs. Tapping a row stores the partner id in App
 * and opens ViewPagerPartnerActivity, while back returns to MainActivity and clears the fields.
 */
package by.pritetro.admin.client.views.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.adapters.ListViewAdapterPartner;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class PartnersServicesActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    /**
     * Shown in place of listView when showData ends with nothing to display; showData always sets
     * the two to opposite visibilities.
     */
    public TextView data_is_empty;
    private Context context;
    private Thread threadRegions;
    private AutoCompleteTextView spinnerCity;
    /**
     * Parsed city objects, each read for its name and id_city keys; null until the background
     * thread assigns it and again after onBackPressed.
     */
    private JSONArray cityJson;
    // Set once a city has been picked; from then on the list is filtered by that city.
    private boolean cityChosen = false;
    private DatabaseAdapter dbAdapter;
    public ListView listView;

    /**
     * Rows currently listed; showData clears and refills this same list and hands it to a new
     * ListViewAdapterPartner each time.
     */
    private ArrayList<HashMap<String, Object>> myBooks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_partners_by_services);
            // Application context, used by loadJSONFromAsset to open the assets.
            context = App.getAppContext();

            dbAdapter = App.getDBInstance();
            listView = (ListView) findViewById(R.id.partners_for_services_list);
            data_is_empty = (TextView) findViewById(R.id.data_is_empty);
            spinnerCity = (AutoCompleteTextView) findViewById(R.id.spinnerCity);

            myBooks = new ArrayList<HashMap<String, Object>>();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View itemClicked, int position,
                                        long id) {
                    try {
                        // The partner id is read back from the row's idCategory text, so it must
                        // hold a plain integer; otherwise parseInt throws and the catch below only
                        // logs it.
                        TextView tvIdCategory = (TextView) itemClicked.findViewById(R.id.idCategory);
                        App.getInstance().setSelectPartnerId(Integer.parseInt(tvIdCategory.getText().toString()));
                        App.getInstance().setBackToServicesOrCategories(1);
                        startActivity(new Intent(PartnersServicesActivity
                                .this, ViewPagerPartnerActivity.class));
                        // Ends this screen after the partner screen is started, so it is not left
                        // underneath.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExp PartnersServicesActivity onCreate() listView: " + e.toString());
                    } catch (Error e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExpError PartnersServicesActivity onCreate() listView: " + e.toString());
                    }
                }
            });

            try {
                // Asset reading, JSON parsing and filling the adapter run off the main thread;
                // only the view calls are posted back.
                threadRegions = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String jsonResponse = loadJSONFromAsset("city.json");
                            cityJson = new JSONArray(jsonResponse);
                            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(PartnersServicesActivity.this, android.R.layout.simple_spinner_item);


                            // Names are added in array order; a missing name key throws, which
                            // skips the post entirely, so the dropdown gets no adapter and
                            // showData is never called from here.
                            for (int i = 0; i < cityJson.length(); i++) {
                                adapter.add(cityJson.getJSONObject(i).getString("name"));

                            }

                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            // The handler runs on the main looper because spinnerCity and listView
                            // may only be touched from the UI thread.
                            Handler refresh = new Handler(Looper.getMainLooper());
                            refresh.post(new Runnable() {
                                public void run() {
                                    // Back (onBackPressed) drops the views; cities that come
                                    // after it have no screen left to fill.
                                    if (spinnerCity == null) {
                                        return;
                                    }
                                    spinnerCity.setAdapter(adapter);
                                    spinnerCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            try {
                                                // Once set, the flag stays true for the life of the
                                                // screen; for example, picking a city whose id_city
                                                // is 5 makes showData keep only rows with city_id 5.
                                                cityChosen = true;
                                                showData();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                System.out.println("KeyCardExp PartnersServicesActivity onCreate() spinnerCity: " + e.toString());
                                            } catch (Error e) {
                                                e.printStackTrace();
                                                System.out.println("KeyCardExpError PartnersServicesActivity onCreate() spinnerCity: " + e.toString());
                                            }
                                        }
                                    });
                                    // This first call runs with cityChosen still false, so every
                                    // partner of the service is listed.
                                    showData();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("KeyCardExp PartnersServicesActivity onCreate() threadMain(): " + e.toString());
                        } catch (Error e) {
                            e.printStackTrace();
                            System.out.println("KeyCardExpError PartnersServicesActivity onCreate() threadMain(): " + e.toString());
                        }
                    }
                });

                threadRegions.start();
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("KeyCardExp PartnersServicesActivity onCreate() parse: " + e.toString());
            } catch (Error e) {
                e.printStackTrace();
                System.out.println("KeyCardExpError PartnersServicesActivity onCreate() parse: " + e.toString());
            }
            // The toolbar is set up while the city thread may still be running; the two do not
            // depend on each other.
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp PartnersServicesActivity onCreate(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError PartnersServicesActivity onCreate(): " + e.toString());
        }
    }

    /**
     * Scans the array linearly and returns the id_city of the first entry whose name equals the
     * text exactly. When nothing matches, or json is null and the loop throws, the result stays 0.
     */
    public int getCityId(JSONArray json, String name) {
        int id = 0;
        try {
            for (int i = 0; i < json.length(); i++) {
                if (json.getJSONObject(i).getString("name").equals(name)) {
                    id = json.getJSONObject(i).getInt("id_city");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp PartnersServicesActivity getCityId(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError PartnersServicesActivity getCityId(): " + e.toString());
        }
        return id;

    }

    /**
     * Reads a whole asset into a string, returning null when opening or reading fails.
     */
    public String loadJSONFromAsset(String filePath) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(filePath);

            // The buffer is sized from available() and filled with a single read call, then
            // decoded as UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp PartnersServicesActivity loadJSONFromAsset(): " + e.toString());
            json = null;
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError PartnersServicesActivity loadJSONFromAsset(): " + e.toString());
            json = null;
        }
        return json;

    }
    /**
     * Rebuilds the list from the database each call, applying the city filter when cityChosen is
     * set.
     */
    public void showData() {
        try {
            myBooks.clear();
            listView.setAdapter(null);
            // The service id comes from App, so the rows depend on what was selected before this
            // screen opened.
            Cursor c = dbAdapter.getPartnerForServicesList(App.getInstance().getIdService());
            // moveToFirst is false for an empty cursor, which goes straight to the empty-state
            // branch.
            if (c.moveToFirst()) {
                // Column indexes are looked up once, before the loop, and reused for every row.
                int idColIndex = c.getColumnIndex("id");
                int logoColIndex = c.getColumnIndex("logo");
                int nameColIndex = c.getColumnIndex("name");
                int descriptionColIndex = c.getColumnIndex("description");
                int addressColIndex = c.getColumnIndex("address");
                int siteColIndex = c.getColumnIndex("site");
                int worktimeColIndex = c.getColumnIndex("worktime");
                int workdaysColIndex = c.getColumnIndex("workdays");
                int discountColIndex = c.getColumnIndex("discount");
                int country_idColIndex = c.getColumnIndex("country_id");
                int region_idColIndex = c.getColumnIndex("region_id");
                int city_idColIndex = c.getColumnIndex("city_id");
                do {
                    HashMap<String, Object> hash = new HashMap<String, Object>();
                    hash.put("id", c.getInt(idColIndex));
                    hash.put("logo", c.getString(logoColIndex));
                    hash.put("name", c.getString(nameColIndex));
                    hash.put("description", c.getString(descriptionColIndex));
                    hash.put("address", c.getString(addressColIndex));
                    hash.put("site", c.getString(siteColIndex));
                    hash.put("worktime", c.getString(worktimeColIndex));
                    hash.put("workdays", c.getString(workdaysColIndex));
                    hash.put("discount", c.getString(discountColIndex));
                    hash.put("country_id", c.getInt(country_idColIndex));
                    hash.put("region_id", c.getInt(region_idColIndex));
                    hash.put("city_id", c.getInt(city_idColIndex));
                    // getCityId rescans cityJson for every row using the current text of
                    // spinnerCity; a typed name with no exact match yields 0, so only rows with
                    // city_id 0 pass.
                    if (c.getInt(city_idColIndex) == getCityId(cityJson, spinnerCity.getText().toString()) || !cityChosen) {
                        myBooks.add(hash);
                    }
                    System.out.println(c.getString(nameColIndex) + "test services3");
                } while (c.moveToNext());
                // Rows can exist yet all be filtered out, so visibility follows the size of
                // myBooks rather than the cursor.
                if (myBooks.size() > 0) {
                    data_is_empty.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    data_is_empty.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                // A fresh adapter is built over myBooks on each call instead of updating the old
                // one.
                ListViewAdapterPartner searchArrayAdapter = new ListViewAdapterPartner(this, myBooks);

                listView.setAdapter(searchArrayAdapter);
            } else {
                data_is_empty.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            // The cursor is closed on both branches once its rows have been copied into myBooks.
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp PartnersServicesActivity showData(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError PartnersServicesActivity showData(): " + e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Records two values in App, then goes back to MainActivity instead of the previous screen in
     * the stack.
     */
    @Override
    public void onBackPressed() {
        try {
            App.getInstance().setBackToMainActivityFragment(4);
            App.getInstance().setBackWithoutSend(true);
            Intent backToMain = new Intent(this, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity to the front and removes activities above
            // it, with NEW_TASK added as well.
            backToMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            backToMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(backToMain);
            finish();
            // After these assignments, callbacks that arrive later find null fields; the posted
            // city runnable checks spinnerCity for this.
            context = null;
            myBooks = null;
            listView = null;
            mToolbar = null;
            dbAdapter = null;
            // The spinner's drawing cache is released before the reference is dropped.
            spinnerCity.destroyDrawingCache();
            spinnerCity = null;
            cityJson = null;
            finish();
            System.gc();
            java.lang.Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp PartnersServicesActivity onBackPressed(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError PartnersServicesActivity onBackPressed(): " + e.toString());
        }
    }
}
