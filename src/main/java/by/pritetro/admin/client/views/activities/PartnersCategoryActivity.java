/*
 * Lists the partners of the category and subcategory currently held in App, read from the local
 * database through DatabaseAdapter.getPartnerList. showData copies each cursor row into a HashMap,
 * collects the maps in myBooks and binds them to a ListViewAdapterPartner. Tapping a row stores
 * its id in App and replaces this screen with ViewPagerPartnerActivity. Back, from the key or the
 * toolbar arrow, records in App which MainActivity fragment to return to and then opens
 * MainActivity.
 */
package by.pritetro.admin.client.views.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.adapters.ListViewAdapterPartner;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;

import java.util.ArrayList;
import java.util.HashMap;

/*
* Start activity ViewPagerPartnerActivity after selection of the corresponding item of the data list (ListView)**/
public class PartnersCategoryActivity extends AppCompatActivity {
    public ListView listView;
    /**
     * One map per partner row, keyed by column name; showData rebuilds it on each call.
     */
    private ArrayList<HashMap<String, Object>> myBooks;
    private DatabaseAdapter dbAdapter;
    private Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_partners_by_category);
            // Database handle obtained through App; showData uses it, so it has to be set before
            // showData runs.
            dbAdapter = App.getDBInstance();
            listView = (ListView) findViewById(R.id.category_list);
            myBooks = new ArrayList<HashMap<String, Object>>();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // Event Item of list view on click
                // The partner id is read back from the row's idCategory TextView, so this depends
                // on that view holding the numeric id. Non-numeric text throws
                // NumberFormatException, which is caught and printed, and nothing opens.
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    try {
                        TextView idText = (TextView) view.findViewById(R.id.idCategory);
                        App.getInstance().setSelectPartnerId(Integer.parseInt(idText.getText().toString()));
                        // 0 is stored as the back target for the partner pager, and this screen
                        // finishes so the pager replaces it instead of stacking on top of it.
                        App.getInstance().setBackToServicesOrCategories(0);
                        Intent intent = new Intent(PartnersCategoryActivity.this, ViewPagerPartnerActivity.class);
                        startActivity(intent);
                        finish();
                        Runtime.getRuntime().gc();
                    } catch (Error Error) {
                        Error.printStackTrace();
                        System.out.println("KeyCardExpError PartnersCategoryActivity onCreate() listView: " + Error.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExp PartnersCategoryActivity onCreate() listView: " + e.toString());
                    }
                }
            });

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The toolbar's up arrow runs the same onBackPressed as the hardware back key.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // showData runs last because it needs dbAdapter and listView, which are assigned
            // above.
            showData();
        } catch (Error Error) {
            Error.printStackTrace();
            System.out.println("KeyCardExpError PartnersCategoryActivity onCreate(): " + Error.toString());
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp PartnersCategoryActivity onCreate(): " + e.toString());
        }
    }

    /*create data list from the database table in ListView**/
    public void showData() { // put the logo and the variables - ID, name, etc.
        try {
            // Clearing first keeps repeated calls from adding the same rows twice.
            myBooks.clear();
            Cursor cursor = dbAdapter.getPartnerList(App.getInstance().getIdCategory(), App.getInstance().getIdSubCategory());
            // moveToFirst is false for an empty result. In that case no adapter is set and the
            // list keeps whatever it showed before, but the cursor is still closed below.
            if (cursor.moveToFirst()) {
                // the Index and the name Columns
                int columnIndex = cursor.getColumnIndex("id");
                int columnIndex1 = cursor.getColumnIndex("logo");
                int columnIndex2 = cursor.getColumnIndex("name");
                int columnIndex3 = cursor.getColumnIndex("description");
                int columnIndex4 = cursor.getColumnIndex("address");
                int columnIndex5 = cursor.getColumnIndex("site");
                int columnIndex6 = cursor.getColumnIndex("worktime");
                int columnIndex7 = cursor.getColumnIndex("workdays");
                int columnIndex8 = cursor.getColumnIndex("discount");
                cursor.getColumnIndex("lon");
                cursor.getColumnIndex("lat");
                // Column indexes are looked up once before the loop, then each row becomes a new
                // HashMap; id is read as an int and every other field as a string.
                do {
                    // add values of variables to a HashMap, then put them in the ArrayList
                    HashMap<String, Object> hMap = new HashMap<String, Object>();
                    hMap.put("id", cursor.getInt(columnIndex));
                    hMap.put("logo", cursor.getString(columnIndex1));
                    hMap.put("name", cursor.getString(columnIndex2));
                    hMap.put("description", cursor.getString(columnIndex3));
                    hMap.put("address", cursor.getString(columnIndex4));
                    hMap.put("site", cursor.getString(columnIndex5));
                    hMap.put("worktime", cursor.getString(columnIndex6));
                    hMap.put("workdays", cursor.getString(columnIndex7));
                    hMap.put("discount", cursor.getString(columnIndex8));
                    myBooks.add(hMap);
                } while (cursor.moveToNext());
                ListViewAdapterPartner notesAdapter = new ListViewAdapterPartner(PartnersCategoryActivity.this, myBooks);  // bind the arraylist to an adapter
                listView.setAdapter(notesAdapter); // put data in listview's adapter
            }
            // Reached on both the empty and the non-empty path.
            cursor.close();
        } catch (Error Error) {
            Error.printStackTrace();
            System.out.println("KeyCardExpError PartnersCategoryActivity showData(): " + Error.toString());
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp PartnersCategoryActivity showData(): " + e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fragment index 2 and a backWithoutSend of true are stored in App before MainActivity starts,
     * whereas a successful login stores false. MainActivity is then opened as a new task with the
     * activities above it cleared.
     */
    @Override
    public void onBackPressed() {
        try {
            App.getInstance().setBackToMainActivityFragment(2);
            App.getInstance().setBackWithoutSend(true);
            Intent intent = new Intent(PartnersCategoryActivity.this, by.pritetro.admin.client.views.activities.MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            // After finishing, the references are dropped and a garbage collection is requested.
            myBooks = null;
            listView = null;
            dbAdapter = null;
            mToolbar = null;
            finish();
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Error Error) {
            Error.printStackTrace();
            System.out.println("KeyCardExpError PartnersCategoryActivity onBackPressed(): " + Error.toString());
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp PartnersCategoryActivity onBackPressed(): " + e.toString());
        }
    }
}
