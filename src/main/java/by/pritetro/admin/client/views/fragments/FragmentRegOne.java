/*
 * Builds the first step of a registration form. The form has phone, name and email fields,
 * birth-date spinners, three radio groups and a cascading country, region and city picker fed from
 * JSON assets. onCreateView binds the views, wires the listeners and starts a background thread
 * that parses three asset files and posts the first adapters to the main thread. Picking a country
 * rebuilds the region adapter, and picking a region rebuilds the city adapter, by filtering the
 * parsed arrays kept in fields. A click on imgReg12 validates the input, builds a slash-separated
 * request path and hands it to the registration activity reached through App.
 */
package by.pritetro.admin.client.views.fragments;

import android.net.Uri;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.adapters.StringWithTag;
import by.pritetro.admin.client.presenter.App;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentRegOne extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    public EditText editPhone, editFirstname, editLastname, editMiddlename, editEmail;
    public Spinner spinnerProfileBirthDay, spinnerProfileBirthMonth, spinnerProfileBirthYear;
    /**
     * Filled from the birth spinners' selected items at the start of each imgReg12 click, before
     * any checks run.
     */
    public String birthYear, birthMonth, birthDay;
    public RadioGroup editSex, editMarital, editChild;
    public Spinner spinnerRegCountry, spinnerRegRegion,spinnerRegCity;
    private Context context;
    /**
     * Each holds "1" or "2", set by the matching radio group listener, and stays null until a
     * button in that group is picked; all three are copied into the request path.
     */
    public String user_sex, user_marital_status, user_has_children;
    /**
     * Parsed on the background thread and read on the main thread by onItemSelected and onClick;
     * they stay null until the thread has parsed them, and also when the assets fail to load.
     */
    private JSONArray countryJson, regionJson, cityJson;
    private Thread threadRegions;
    /**
     * Each flag starts false and is only ever set to true by its radio group listener; onClick
     * builds the request only when all three are true.
     */
    public boolean flagSex = false, flagMarital = false, flagCgild = false;
    /**
     * All three images report clicks to onClick, but only imgReg12 triggers any work there.
     */
    public ImageView imgReg11, imgReg12, imgReg13;
    public RadioButton radioButtonRegMale;
    public RadioButton radioButtonRegFemale;
    public RadioButton radioButtonRegMarried;
    public RadioButton radioButtonRegNotMarried;
    public RadioButton radioButtonRegChild;
    public RadioButton radioButtonRegNotChild;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        //get root
        View root = inflater.inflate(R.layout.fragment_reg_step_one, container, false);
        // Any exception or Error during binding is logged and the root is still returned, so a
        // failure can leave later fields null.
        try {
            if (savedInstanceState != null) {
                super.onCreate(savedInstanceState);
            }
            // Retaining the instance keeps this object and its fields across configuration changes
            // while the view is inflated again.
            setRetainInstance(true);

            context = getActivity();

            editPhone = (EditText) root.findViewById(R.id.editRegPhone);
            editFirstname = (EditText) root.findViewById(R.id.editRegFirstname);
            editLastname = (EditText) root.findViewById(R.id.editRegLastname);
            editMiddlename = (EditText) root.findViewById(R.id.editRegMiddlename);
            editEmail = (EditText) root.findViewById(R.id.editRegEmail);


            //activate spinners
            spinnerProfileBirthDay = (Spinner) root.findViewById(R.id.spinnerRegBirthDay);
            spinnerProfileBirthMonth = (Spinner) root.findViewById(R.id.spinnerRegBirthMonth);
            spinnerProfileBirthYear = (Spinner) root.findViewById(R.id.spinnerRegBirthYear);
            spinnerRegCountry = (Spinner) root.findViewById(R.id.spinnerRegCountry);
            spinnerRegRegion = (Spinner) root.findViewById(R.id.spinnerRegRegion);
            spinnerRegCity = (Spinner) root.findViewById(R.id.spinnerRegCity);

            //make lists for spinners
            ArrayAdapter<String> adapterProfileBirthDay = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.spinnerDay));
            adapterProfileBirthDay.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerProfileBirthDay.setAdapter(adapterProfileBirthDay);

            ArrayAdapter<String> adapterProfileBirthMonth = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.spinnerMonth));
            adapterProfileBirthMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerProfileBirthMonth.setAdapter(adapterProfileBirthMonth);

            ArrayAdapter<String> adapterProfileBirthYear = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.spinnerYear));
            adapterProfileBirthYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerProfileBirthYear.setAdapter(adapterProfileBirthYear);

            //Обработчики на изменение переключателей на спинерах
            spinnerRegCountry.setOnItemSelectedListener(this);
            spinnerRegRegion.setOnItemSelectedListener(this);

            radioButtonRegMale = (RadioButton) root.findViewById(R.id.radioButtonRegMale);
            radioButtonRegFemale = (RadioButton) root.findViewById(R.id.radioButtonRegFemale);
            radioButtonRegMarried = (RadioButton) root.findViewById(R.id.radioButtonRegMarried);
            radioButtonRegNotMarried = (RadioButton) root.findViewById(R.id.radioButtonRegNotMarried);
            radioButtonRegChild = (RadioButton) root.findViewById(R.id.radioButtonRegChild);
            radioButtonRegNotChild = (RadioButton) root.findViewById(R.id.radioButtonRegNotChild);

            // All six buttons start unchecked. The flags are not reset here, so a retained
            // instance keeps the choices it made earlier.
            radioButtonRegMale.setChecked(false);
            radioButtonRegFemale.setChecked(false);
            radioButtonRegMarried.setChecked(false);
            radioButtonRegNotMarried.setChecked(false);
            radioButtonRegChild.setChecked(false);
            radioButtonRegNotChild.setChecked(false);

            imgReg11 = (ImageView) root.findViewById(R.id.imgReg11);
            imgReg12 = (ImageView) root.findViewById(R.id.imgReg12);
            imgReg13 = (ImageView) root.findViewById(R.id.imgReg13);

            imgReg11.setOnClickListener(this);
            imgReg12.setOnClickListener(this);
            imgReg13.setOnClickListener(this);


            LinearLayout linearViewBottom = (LinearLayout) root.findViewById(R.id.linearLayoutBottom1);
            // Emptying the layout first detaches its current children, so the three images are
            // re-added in the order 11, 12, 13.
            linearViewBottom.removeAllViews();
            linearViewBottom.addView(imgReg11);
            linearViewBottom.addView(imgReg12);
            linearViewBottom.addView(imgReg13);


            editSex = (RadioGroup) root.findViewById(R.id.radioGroupRegSex);
            editMarital = (RadioGroup) root.findViewById(R.id.radioGroupRegMarital);
            editChild = (RadioGroup) root.findViewById(R.id.radioGroupRegChild);

            editSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Male maps to "1" and female to "2"; any other id, such as the one reported
                    // when a group is cleared, leaves the flag and value untouched.
                    switch (checkedId) {
                        case R.id.radioButtonRegMale:
                            flagSex = true;
                            user_sex = "1";
                            break;
                        case R.id.radioButtonRegFemale:
                            flagSex = true;
                            user_sex = "2";
                            break;
                        default:
                            break;
                    }
                }
            });

            editMarital.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Married maps to "1" and not married to "2", using the same pattern as the
                    // sex group.
                    switch (checkedId) {
                        case R.id.radioButtonRegMarried:
                            flagMarital = true;
                            user_marital_status = "1";
                            break;
                        case R.id.radioButtonRegNotMarried:
                            flagMarital = true;
                            user_marital_status = "2";
                            break;
                        default:
                            break;
                    }
                }
            });

            editChild.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // With children maps to "1" and without to "2"; flagCgild records that a
                    // choice was made.
                    switch (checkedId) {
                        case R.id.radioButtonRegChild:
                            flagCgild = true;
                            user_has_children = "1";
                            break;
                        case R.id.radioButtonRegNotChild:
                            flagCgild = true;
                            user_has_children = "2";
                            break;
                        default:
                            break;
                    }
                }
            });

            // The watcher is registered but all three callbacks are empty, so typing has no side
            // effects.
            editPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {



                }
            });


            try {

                /* Runnable*/
                threadRegions = new Thread(new Runnable() {
                    public void run() {
                        try {

                            // loadJSONFromAsset returns null when a file cannot be read. Parsing
                            // then fails, the catch below logs it, and the spinners keep no
                            // adapter.
                            String jsonCountry = loadJSONFromAsset("country.json");
                            String jsonRegions = loadJSONFromAsset("region.json");
                            String jsonCities = loadJSONFromAsset("city.json");

                            countryJson = new JSONArray(jsonCountry);
                            regionJson = new JSONArray(jsonRegions);
                            cityJson = new JSONArray(jsonCities);

                            List<StringWithTag> adapterList = new ArrayList<StringWithTag>();



                            // getCountry keeps only the entries with id_country 2 or 22, in file
                            // order. onItemSelected maps position 1 to id 2 and position 2 to id
                            // 22, so that mapping holds only if id 2 comes first in country.json.
                            JSONArray country = getCountry(countryJson);
                            final ArrayAdapter<String> adapterCountry = new ArrayAdapter<String>(context,
                                    android.R.layout.simple_spinner_item);
                            adapterCountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            // The prompt sits at position 0, ahead of the country names, so
                            // validate and onItemSelected can treat position 0 as nothing chosen.
                            adapterCountry.add(context.getResources().getText(R.string.profile_country_select).toString());
                            for (int n = 0; n < country.length(); n++) {
                                adapterCountry.add(country.getJSONObject(n).getString("name"));
                            }

                            adapterList.clear();
                            // Both the region and city adapters start with a single prompt entry
                            // tagged "0"; real entries arrive only after a country or region is
                            // picked.
                            adapterList.add(new StringWithTag(context.getResources().getText(R.string.profile_region_select).toString(), "0"));
                            final ArrayAdapter<StringWithTag> adapterRegion = new ArrayAdapter<StringWithTag>(getActivity(), android.R.layout.simple_spinner_item, adapterList);
                            adapterRegion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            // the region adapter keeps its list, so the city adapter needs its own
                            adapterList = new ArrayList<StringWithTag>();
                            adapterList.add(new StringWithTag(context.getResources().getText(R.string.profile_city_select).toString(), "0"));
                            final ArrayAdapter<StringWithTag> adapterCity = new ArrayAdapter<StringWithTag>(getActivity(), android.R.layout.simple_spinner_item, adapterList);
                            adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


                            // The handler is bound to the main looper, so the posted runnable runs
                            // on the UI thread, where spinner adapters may be changed.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable(){
                                public void run(){
                                    /* This code will always run on the UI thread, therefore it is safe to modify UI elements. */

                                    spinnerRegCountry.setAdapter(adapterCountry);
                                    // Selecting position 0 without animation leaves every spinner
                                    // showing its prompt entry.
                                    spinnerRegCountry.setSelection(0, false);

                                    spinnerRegRegion.setAdapter(adapterRegion);
                                    spinnerRegRegion.setSelection(0, false);

                                    spinnerRegCity.setAdapter(adapterCity);
                                    spinnerRegCity.setSelection(0, false);
                                }
                            });



                        } catch (Exception error1) {
                            error1.printStackTrace();
                            System.out.println("KeyCardExp MyService threadMain(): " + error1.toString());
                        } catch (Error error1) {
                            error1.printStackTrace();
                            System.out.println("KeyCardExpError MyService threadMain(): " + error1.toString());
                        }
                    }
                });
                // The thread runs alongside the rest of onCreateView, which returns before the
                // adapters are attached.
                threadRegions.start();
            } catch (Exception error1) {
                error1.printStackTrace();
                System.out.println("KeyCardExp FragmentRegOne onCreateView() adapterCity: " + error1.toString());
            }
        } catch (Exception error) {
            error.printStackTrace();
            System.out.println("KeyCardExp FragmentRegOne onCreateView(): " + error.toString());
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegOne onCreateView(): " + error.toString());
        }
        return root;
    }



    /**
     * Copies each matching entry into a new object that carries only id_country and name. Returns
     * null if any entry lacks those keys, and the caller's country.length() then throws into its
     * catch.
     */
    public JSONArray getCountry(JSONArray countryJson) {
        try {

            JSONArray countryItem = new JSONArray();
            JSONObject json;
            for (int n = 0; n < countryJson.length(); n++) {
                if ((countryJson.getJSONObject(n).getInt("id_country") == 2) || (countryJson.getJSONObject(n).getInt("id_country") == 22)) {
                    json = new JSONObject();
                    json.put("id_country", countryJson.getJSONObject(n).getInt("id_country"));
                    json.put("name", countryJson.getJSONObject(n).getString("name"));
                    countryItem.put(json);
                }
            }
            return countryItem;
        } catch (Exception error) {
            error.printStackTrace();
            System.out.println("KeyCardExp FragmentRegOne getCountry(): " + error.toString());
            return null;
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegOne getCountry(): " + error.toString());
            return null;
        }
    }


    /**
     * Builds the region list with the prompt tagged "0" first, followed by the regions whose
     * id_country equals the argument, each tagged with its integer id_region. For example, id 2
     * with three matching regions gives four items. Returns null on any JSON error.
     */
    public List<StringWithTag> getRegionList(JSONArray regionJson, int id_country) {

        try {
            List<StringWithTag> regionList = new ArrayList<StringWithTag>();
            regionList.add(new StringWithTag(context.getResources().getText(R.string.profile_region_select).toString(), "0"));
            for (int n = 0; n < regionJson.length(); n++) {
                if (regionJson.getJSONObject(n).getInt("id_country") == id_country)
                    regionList.add(new StringWithTag(regionJson.getJSONObject(n).getString("name"), regionJson.getJSONObject(n).getInt("id_region")));
            }
            return regionList;
        } catch (Exception error) {
            error.printStackTrace();
            System.out.println("KeyCardExp FragmentRegOne getRegionList(): " + error.toString());
            return null;
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegOne getRegionList(): " + error.toString());
            return null;
        }
    }

    /**
     * Same shape as getRegionList: the city prompt tagged "0" first, then the cities whose
     * id_region matches, each tagged with its id_city. Returns null on any JSON error.
     */
    public List<StringWithTag> getCityList(JSONArray cityJson, int id_region) {

        try {
            List<StringWithTag> cityList = new ArrayList<StringWithTag>();
            cityList.add(new StringWithTag(context.getResources().getText(R.string.profile_city_select).toString(), "0"));
            for (int n = 0; n < cityJson.length(); n++) {
                if (cityJson.getJSONObject(n).getInt("id_region") == id_region)
                    cityList.add(new StringWithTag(cityJson.getJSONObject(n).getString("name"), cityJson.getJSONObject(n).getInt("id_city")));
            }
            return cityList;
        } catch (Exception error) {
            error.printStackTrace();
            System.out.println("KeyCardExp FragmentRegOne getCityList(): " + error.toString());
            return null;
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegOne getCityList(): " + error.toString());
            return null;
        }
    }

    /**
     * Scans linearly for the first exact name match and returns its id_country. A name that
     * matches nothing, such as the prompt text, yields 0, and so does a JSON error.
     */
    public int getCountryId(JSONArray countryJson, String name) {
        try {
            int id_country = 0;
            for (int n = 0; n < countryJson.length(); n++) {
                if (countryJson.getJSONObject(n).getString("name").equals(name)) {
                    id_country = countryJson.getJSONObject(n).getInt("id_country");
                    break;
                }
            }
            return id_country;
        } catch (Exception error) {
            error.printStackTrace();
            System.out.println("KeyCardExp FragmentRegOne getCountryId(): " + error.toString());
            return 0;
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegOne getCountryId(): " + error.toString());
            return 0;
        }
    }

    /**
     * First exact name match wins and its id_region is returned; no match or a JSON error gives 0.
     */
    public int getRegionId(JSONArray regionJson, String name) {
        try {
            int id_region = 0;
            for (int n = 0; n < regionJson.length(); n++) {
                if (regionJson.getJSONObject(n).getString("name").equals(name)) {
                    id_region = regionJson.getJSONObject(n).getInt("id_region");
                    break;
                }
            }
            return id_region;
        } catch (Exception error) {
            error.printStackTrace();
            System.out.println("KeyCardExp FragmentRegOne getRegionId(): " + error.toString());
            return 0;
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegOne getRegionId(): " + error.toString());
            return 0;
        }
    }

    /**
     * First exact name match wins and its id_city is returned; no match or a JSON error gives 0.
     */
    public int getCityId(JSONArray cityJson, String name) {
        try {
            int id_city = 0;
            for (int n = 0; n < cityJson.length(); n++) {
                if (cityJson.getJSONObject(n).getString("name").equals(name)) {
                    id_city = cityJson.getJSONObject(n).getInt("id_city");
                    break;
                }
            }
            return id_city;
        } catch (Exception error) {
            error.printStackTrace();
            System.out.println("KeyCardExp FragmentRegOne getCityId(): " + error.toString());
            return 0;
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegOne getCityId(): " + error.toString());
            return 0;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        try {

            // Dispatches on the view id, because this one listener is shared by the country and
            // region spinners.
            switch (parent.getId()) {
                case R.id.spinnerRegCountry:

                    System.out.println("test11");
                        	// Position 1 loads the regions of country id 2 and position 2 those of
                        	// id 22; position 0, the prompt, leaves the region adapter as it was.
                        	if (spinnerRegCountry.getSelectedItemPosition() == 1) {

                                List<StringWithTag> regionList = getRegionList(regionJson, 2);
                                // These adapters use the app's own spinner layouts, unlike the
                                // first ones, which were built from platform layouts on the
                                // background thread.
                                ArrayAdapter<StringWithTag> adapterRegion = new ArrayAdapter<StringWithTag>(getActivity(), R.layout.spinner_item, regionList);
                                adapterRegion.setDropDownViewResource(R.layout.spinner_dropdown_item);
                                spinnerRegRegion.setAdapter(adapterRegion);

                        	}
                        	if (spinnerRegCountry.getSelectedItemPosition() == 2) {
                                List<StringWithTag> regionList = getRegionList(regionJson, 22);
                                ArrayAdapter<StringWithTag> adapterRegion = new ArrayAdapter<StringWithTag>(getActivity(), R.layout.spinner_item, regionList);
                                adapterRegion.setDropDownViewResource(R.layout.spinner_dropdown_item);
                                spinnerRegRegion.setAdapter(adapterRegion);
                        	}
                    break;
                case R.id.spinnerRegRegion:
                    System.out.println("test12");
                            // The tag is the region's id_region, or "0" for the prompt. For
                            // example, a region tagged "5" rebuilds the city list with the cities
                            // whose id_region is 5; the prompt gives only the city prompt unless a
                            // city has id_region 0.
                            String idRegion = ((StringWithTag) parent.getItemAtPosition(position)).tag.toString();
                            List<StringWithTag> cityList = getCityList(cityJson, Integer.parseInt(idRegion));
                            ArrayAdapter<StringWithTag> adapterCity = new ArrayAdapter<StringWithTag>(getActivity(), R.layout.spinner_item, cityList);
                            adapterCity.setDropDownViewResource(R.layout.spinner_dropdown_item);
                            spinnerRegCity.setAdapter(adapterCity);
                    break;

                default:
                    break;
            }

        } catch (Exception error) {
            error.printStackTrace();
            System.out.println("KeyCardExp FragmentRegOne onItemSelected(): " + error.toString());
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegOne onItemSelected(): " + error.toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sizes the buffer from available() and fills it with a single read, then decodes the bytes as
     * UTF-8. Any failure is logged and null is returned.
     */
    public String loadJSONFromAsset(String file) {
        String json = null;
        try {

            InputStream is = context.getAssets().open(file);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (Exception error) {
            error.printStackTrace();
            System.out.println("KeyCardExp FragmentRegOne loadJSONFromAsset(): " + error.toString());
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegOne loadJSONFromAsset(): " + error.toString());
        }
        return json;

    }

    /**
     * Receives values the caller has already stripped of spaces and checks them in a fixed order,
     * stopping at the first failure. Only that field gets an error via setError. A phone length of
     * 11 to 13 passes, so 12 is accepted and 10 or 14 is rejected.
     */
    public boolean validate(String phone, String email, String firstName, String lastName, String middleName) {
        try {
            //--------Телефон-------
            if (phone.length() < 11) {
                editPhone.setError(context.getResources().getText(R.string.error_valid_phone_length).toString());
                return false;
            } else {
                if (phone.length() > 13) {
                    editPhone.setError(context.getResources().getText(R.string.error_valid_phone_length).toString());
                    return false;
                }
            }
            //-------Email---------
            if (!email.contains("@")) {
                editEmail.setError(context.getResources().getText(R.string.profile_valid_email).toString());
                return false;
            }

            //------Имя----------
            if (firstName.length() < 1) {
                editFirstname.setError(context.getResources().getText(R.string.profile_valid_firstname).toString());
                return false;
            }

            //-----Фамилия-------
            if (lastName.length() < 1) {
                editLastname.setError(context.getResources().getText(R.string.profile_valid_lastname).toString());
                return false;
            }

            //-----Отчество------------
            if (middleName.length() < 1) {
                editMiddlename.setError(context.getResources().getText(R.string.profile_valid_middlename).toString());
                return false;
            }

            // A spinner still on its prompt at position 0 fails validation without setting any
            // field error; the caller shows a general toast instead.
            if (spinnerRegCountry.getSelectedItemPosition() == 0)
                return false;
            if (spinnerRegRegion.getSelectedItemPosition() == 0)
                return false;
            if (spinnerRegCity.getSelectedItemPosition() == 0)
                return false;

            // Any exception, for example from a null field after destroy(), also makes the result
            // false.
            return true;
        } catch (Exception error) {
            error.printStackTrace();
            System.out.println("KeyCardExp FragmentRegOne loadJSONFromAsset(): " + error.toString());
            return false;
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegOne loadJSONFromAsset(): " + error.toString());
            return false;
        }
    }

    /*--------------OnClick-------------------------*/
    @Override
    public void onClick(View v) {
        try {
            // Only imgReg12 does anything; clicks on imgReg11 and imgReg13 fall to the empty
            // default.
            switch (v.getId()) {
                case R.id.imgReg12:
                    birthDay = spinnerProfileBirthDay.getSelectedItem().toString();
                    birthMonth = spinnerProfileBirthMonth.getSelectedItem().toString();
                    birthYear = spinnerProfileBirthYear.getSelectedItem().toString();

                    // Spaces are removed from all five inputs, both here for validation and again
                    // below when the path is built, so both see the same values.
                    if (validate(editPhone.getText().toString().replace(" ", ""), editEmail.getText().toString().replace(" ", ""), editFirstname.getText().toString().replace(" ", ""), editLastname.getText().toString().replace(" ", ""), editMiddlename.getText().toString().replace(" ", ""))) {
                        // The order of checks is text fields and places, then the three radio
                        // choices, then the birth spinners; every failure shows the same toast.
                        if (flagSex && flagMarital && flagCgild) {
                            // Day and month are compared with the select_word resource text and
                            // the year with a literal word; a spinner still on its prompt blocks
                            // the request.
                            if ((birthDay.contains(context.getResources().getText(R.string.select_word))) || (birthMonth.contains(context.getResources().getText(R.string.select_word))) || (birthYear.contains("Выбрать"))){
                                Toast.makeText(context, context.getResources().getText(R.string.profile_all_forms_have_been_selected), Toast.LENGTH_LONG).show();

                            }else{
                                // Builds a path such as
                                // /phone/12345678901/firstname/.../birthday/5.3.1990/country_id/2/region_id/7/city_id/41/sex/1/marital_status/2/has_children/1.
                                // Names and email are encoded with Uri.encode and the phone is
                                // not. The month part is the month spinner's position, not its
                                // text.
                                String requestParams = "/phone/" + editPhone.getText().toString().replace(" ", "") + "/firstname/" + Uri.encode(editFirstname.getText().toString().replace(" ", ""))
                                        + "/lastname/" + Uri.encode(editLastname.getText().toString().replace(" ", "")) + "/middlename/" + Uri.encode(editMiddlename.getText().toString().replace(" ", ""))
                                        + "/email/" + Uri.encode(editEmail.getText().toString().replace(" ", "")) + "/birthday/" + spinnerProfileBirthDay.getSelectedItem().toString() + "." + String.valueOf(spinnerProfileBirthMonth.getSelectedItemPosition()) + "." + spinnerProfileBirthYear.getSelectedItem().toString()
                                        + "/country_id/" + getCountryId(countryJson, spinnerRegCountry.getSelectedItem().toString())
                                        + "/region_id/" + ((StringWithTag) spinnerRegRegion.getSelectedItem()).tag
                                        + "/city_id/" + ((StringWithTag) spinnerRegCity.getSelectedItem()).tag
                                        + "/sex/" + user_sex + "/marital_status/" + user_marital_status + "/has_children/" + user_has_children;
                                // The parameters are stored on the registration activity before
                                // displayInFragment switches the view, so the next step can read
                                // them.
                                App.getInstance().getRegAct().setRequestParams(requestParams, 1);
                                App.getInstance().getRegAct().displayInFragment(1);
                            }
                        } else
                            Toast.makeText(context, context.getResources().getText(R.string.profile_all_forms_have_been_selected), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(context, context.getResources().getText(R.string.profile_all_forms_have_been_selected), Toast.LENGTH_LONG).show();

                    break;
                default:
                    break;
            }
        } catch (Exception error) {
            error.printStackTrace();
            System.out.println("KeyCardExp FragmentRegOne onClick(): " + error.toString());
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegOne onClick(): " + error.toString());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The null guard only creates a local bundle; nothing of this fragment is saved into it.
        if (outState == null) {
            outState = new Bundle();
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Requests garbage collection once the fragment leaves its activity; the runtime may
        // ignore the request.
        super.onDetach();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Drops the references to views, context and parsed arrays, but not the flags, the user_*
     * values or the birth strings. The listeners and onClick dereference these fields, so this
     * must run only once the view is no longer in use.
     */
    public void destroy() {
        try {
            Log.d("testDestroyOne", "1");
            editPhone = null;
            editFirstname = null;
            editLastname = null;
            editMiddlename = null;
            editEmail = null;
            spinnerProfileBirthDay = null;
            spinnerProfileBirthMonth = null;
            spinnerProfileBirthYear = null;
            spinnerRegCountry = null;
            spinnerRegRegion = null;
            spinnerRegCity = null;
            editSex = null;
            editMarital = null;
            editChild = null;
            radioButtonRegMale = null;
            radioButtonRegFemale = null;
            radioButtonRegMarried = null;
            radioButtonRegNotMarried = null;
            radioButtonRegChild = null;
            radioButtonRegNotChild = null;
            context = null;
            imgReg11 = null;
            imgReg12 = null;
            imgReg13 = null;
            countryJson = null;
            regionJson = null;
            cityJson = null;
            Log.d("testDestroyOne", "2");
        } catch (Exception error) {
            error.printStackTrace();
            System.out.println("KeyCardExp FragmentRegOne destroy(): " + error.toString());
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegOne destroy(): " + error.toString());
        }
    }

}
