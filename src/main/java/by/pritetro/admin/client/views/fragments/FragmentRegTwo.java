/*
 * Second registration step: collects car ownership, social networks, mobile operators, social
 * status, purchase frequency, kitchen and interests from the fragment_reg_step_two widgets and
 * turns them into one path-style parameter string. onCreateView binds the widgets, fills the
 * spinners from string arrays and records the car choice in flagCar and user_is_auto through the
 * radio group listener. onClick does the rest: it keeps the "no social network" box exclusive of
 * the others, goes back on imgReg21, and on imgReg23 validates every field, builds the string and
 * passes it with step number 2 to App.getInstance().getRegAct() before showing fragment index 2.
 * destroy() nulls the widget fields, so it must come after the last use of the screen.
 */
package by.pritetro.admin.client.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.multi_spinner.MultiSpinner;
import by.pritetro.admin.client.common.multi_spinner.MultiSpinnerListener;
import by.pritetro.admin.client.presenter.App;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class FragmentRegTwo extends Fragment implements View.OnClickListener {
    private final String TAG = "MainActivity";

    public ImageView imgReg21;
    public ImageView imgReg22;
    public ImageView imgReg23;

    /**
     * Set in onAttach and again in onCreateView from getActivity(); the check methods and onClick
     * use it for toasts and resources.
     */
    private Context context;

    private RadioButton radioButtonRegCar;
    private RadioButton radioButtonRegNotCar;
    private RadioGroup radioGroupRegCar;
    private CheckBox checkBoxRegFb;
    private CheckBox checkBoxRegVk;
    private CheckBox checkBoxRegOs;
    private CheckBox checkBoxRegInstagram;
    private CheckBox checkBoxRegSocialNot;
    private CheckBox checkBoxRegVelcome;
    private CheckBox checkBoxRegMts;
    private CheckBox checkBoxRegLife;
    private Spinner spinnerSocialStatus;
    private Spinner spinnerFreqPurchases;
    private Spinner spinnerRegFood;
    private MultiSpinner spinnerRegInterests;

    private boolean flagSocial = false;
    /**
     * Becomes true once either car radio button is picked and is never reset; onClick will not
     * submit without it.
     */
    private boolean flagCar = false;
    private boolean flagMobile = false;
    /**
     * Car answer sent in the request: "1" for radioButtonRegCar, "2" for radioButtonRegNotCar,
     * empty until a choice is made.
     */
    private String user_is_auto = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated outside the try so the view is still returned, possibly only partly wired, if
        // any lookup or adapter step below throws; the catch blocks only log.
        View v = inflater.inflate(R.layout.fragment_reg_step_two, container, false);
        try {
            context = getActivity();

            radioGroupRegCar = (RadioGroup) v.findViewById(R.id.radioGroupRegCar);
            radioButtonRegCar = (RadioButton) v.findViewById(R.id.radioButtonRegCar);
            radioButtonRegNotCar = (RadioButton) v.findViewById(R.id.radioButtonRegNotCar);

            checkBoxRegFb = (CheckBox) v.findViewById(R.id.checkBoxRegFb);
            checkBoxRegVk = (CheckBox) v.findViewById(R.id.checkBoxRegVk);
            checkBoxRegOs = (CheckBox) v.findViewById(R.id.checkBoxRegOs);
            checkBoxRegInstagram = (CheckBox) v.findViewById(R.id.checkBoxRegInstagram);
            checkBoxRegSocialNot = (CheckBox) v.findViewById(R.id.checkBoxRegSocialNot);

            checkBoxRegFb.setOnClickListener(this);
            checkBoxRegVk.setOnClickListener(this);
            checkBoxRegOs.setOnClickListener(this);
            checkBoxRegInstagram.setOnClickListener(this);
            checkBoxRegSocialNot.setOnClickListener(this);

            checkBoxRegVelcome = (CheckBox) v.findViewById(R.id.checkBoxRegVelcome);
            checkBoxRegMts = (CheckBox) v.findViewById(R.id.checkBoxRegMts);
            checkBoxRegLife = (CheckBox) v.findViewById(R.id.checkBoxRegLife);

            spinnerSocialStatus = (Spinner) v.findViewById(R.id.spinnerSocialStatus);
            spinnerFreqPurchases = (Spinner) v.findViewById(R.id.spinnerFreqPurchases);
            spinnerRegFood = (Spinner) v.findViewById(R.id.spinnerRegFood);
            spinnerRegInterests = (MultiSpinner) v.findViewById(R.id.spinnerRegInterests);


            // Each single-choice spinner is backed by a string array; for social status and
            // purchase frequency onClick treats position 0 as "nothing chosen", so submitting
            // needs a position above 0.
            ArrayAdapter<String> adapterRegSocialStatus = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, getResources().
                    getStringArray(R.array.spinnerSocialStatus));
            adapterRegSocialStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerSocialStatus.setAdapter(adapterRegSocialStatus);

            ArrayAdapter<String> adapterRegFreqPurchases = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, getResources().
                    getStringArray(R.array.spinnerFreqPurchases));
            adapterRegFreqPurchases.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerFreqPurchases.setAdapter(adapterRegFreqPurchases);

            ArrayAdapter<String> adapterRegFood = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.spinnerFood));
            adapterRegFood.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerRegFood.setAdapter(adapterRegFood);

            // Every interest label starts unselected in an insertion-ordered map, so the boolean
            // array given to the listener lines up with listInterests indices.
            final List<String> listInterests = Arrays.asList(getResources().getStringArray(R.array.spinnerInterests));
            final LinkedHashMap<String, Boolean> mapMultiSpinnerInterests = new LinkedHashMap<String, Boolean>();
            for (int i = 0; i < listInterests.size(); i++) {
                mapMultiSpinnerInterests.put(listInterests.get(i), false);
            }

            spinnerRegInterests.setItems(mapMultiSpinnerInterests, new MultiSpinnerListener() {
                @Override
                public void onItemsSelected(boolean[] selected) {
                    // Only logs the index and label of each selected entry; the interests actually
                    // submitted are re-derived in onClick from the spinner's selected-item text.
                    try {
                        for (int i = 0; i < selected.length; i++) {
                            if (selected[i]) {
                                Log.i("MultiSpinnerSelected", i + " : " + listInterests.get(i));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExp FragmentRegTwo onCreateView()  spinnerRegInterests.setItems: " + e.toString());
                    } catch (java.lang.Error e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExpError FragmentRegTwo onCreateView()  spinnerRegInterests.setItems: " + e.toString());
                    }
                }
            });


            imgReg21 = (ImageView) v.findViewById(R.id.imgReg21);
            imgReg22 = (ImageView) v.findViewById(R.id.imgReg22);
            imgReg23 = (ImageView) v.findViewById(R.id.imgReg23);
            // imgReg22 gets the listener but has no case in onClick, so clicking it does nothing.
            imgReg21.setOnClickListener(this);
            imgReg22.setOnClickListener(this);
            imgReg23.setOnClickListener(this);


            radioGroupRegCar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                // Метод вызываем автоматически при выборе RadioButton
                // В параметр checkedId передаем ID выбранного RadioButton
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // checkedId is -1 when the group is cleared; that case leaves flagCar and
                    // user_is_auto as they were.
                    switch (checkedId) {
                        // Нажали на "My car"
                        case R.id.radioButtonRegCar:
                            flagCar = true;
                            user_is_auto = "1";
                            break;
                        // Нажали на "Not My car"
                        case R.id.radioButtonRegNotCar:
                            flagCar = true;
                            user_is_auto = "2";
                            break;
                        case -1:
                            // Ничего не выбрано
                            break;
                    }
                }
            });

            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentRegTwo onCreateView(): " + e.toString());
        } catch (java.lang.Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegTwo onCreateView(): " + e.toString());
        }
        return v;
    }


    /**
     * Passes when at least one of the three operator boxes is checked; otherwise it shows a long
     * toast and returns false. Any exception, such as a field nulled by destroy(), is logged and
     * also yields false.
     */
    public boolean checkMobile() {
        try {
            if (!checkBoxRegVelcome.isChecked() && !checkBoxRegMts.isChecked() && !checkBoxRegLife.isChecked()) {
                Toast.makeText(context, context.getResources().getText(R.string.registration_select_mobile_operator), Toast.LENGTH_LONG).show();
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentRegTwo checkMobile(): " + e.toString());
        } catch (java.lang.Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegTwo checkMobile(): " + e.toString());
        }
        return false;
    }

    /**
     * Same pattern over five boxes; checkBoxRegSocialNot on its own counts as a valid answer.
     */
    public boolean checkSocial() {
        try {
            if (!checkBoxRegFb.isChecked() && !checkBoxRegVk.isChecked() && !checkBoxRegOs.isChecked() && !checkBoxRegInstagram.isChecked() && !checkBoxRegSocialNot.isChecked()) {
                Toast.makeText(context, context.getResources().getText(R.string.registration_select_social_network), Toast.LENGTH_LONG).show();
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentRegTwo checkSocial(): " + e.toString());
        } catch (java.lang.Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegTwo checkSocial(): " + e.toString());
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.imgReg21: {
                    // Goes back to fragment index 0 with no validation and nothing stored.
                    App.getInstance().getRegAct().displayInFragment(0);
                    break;
                }

                case R.id.imgReg23: {
                    // Both spinner labels are read before validation; the kitchen label and the
                    // multi-spinner text drive the first two tests.
                    String choiceKitchen = spinnerRegFood.getSelectedItem().toString();
                    String choiceInterests = spinnerRegInterests.getSelectedItem().toString();

                    // All seven tests must hold. Because && short-circuits, checkMobile runs only
                    // if checkSocial passed, so at most one of their toasts appears, followed by
                    // the general toast from the else branch.
                    if (!choiceKitchen.contains(context.getResources().getText(R.string.select_word)) && choiceInterests.length() > 2 && flagCar && checkSocial() && checkMobile() && spinnerSocialStatus.getSelectedItemPosition() > 0 && spinnerFreqPurchases.getSelectedItemPosition() > 0) {

                        // Codes are appended in the order checkBoxRegFb "1", checkBoxRegVk "_2",
                        // checkBoxRegInstagram "_3", checkBoxRegOs "_4"; for example checkBoxRegVk
                        // with checkBoxRegOs gives "_2_4", and checkBoxRegFb with
                        // checkBoxRegInstagram gives "1_3".
                        String social_network = "";

                        if (checkBoxRegFb.isChecked()) {
                            social_network += "" + "1";
                        }
                        if (checkBoxRegVk.isChecked()) {
                            social_network += "" + "_2";
                        }
                        if (checkBoxRegInstagram.isChecked()) {
                            social_network += "" + "_3";
                        }
                        if (checkBoxRegOs.isChecked()) {
                            social_network += "" + "_4";
                        }
                        System.out.println("test555");
                        // The "none" box wins: any codes built so far are replaced by "5", with a
                        // toast if some were also checked. The click cases below normally uncheck
                        // the others, so both states together is an edge case.
                        if (checkBoxRegSocialNot.isChecked()) {
                            System.out.println("test5551");
                            if (!social_network.equals("")) {
                                System.out.println("test555");
                                Toast.makeText(context, getResources().getText(R.string.profile_social_not_checked), Toast.LENGTH_LONG).show();
                            }
                            social_network = "5";
                        }

                        // Same scheme for operators: checkBoxRegVelcome "1", checkBoxRegMts "_2",
                        // checkBoxRegLife "_3"; checking the last two gives "_2_3".
                        String mobile_operator = "";
                        if (checkBoxRegVelcome.isChecked()) {
                            mobile_operator += "" + "1";
                        }
                        if (checkBoxRegMts.isChecked()) {
                            mobile_operator += "" + "_2";
                        }
                        if (checkBoxRegLife.isChecked()) {
                            mobile_operator += "" + "_3";
                        }

                        // The kitchen code is the spinner position minus one, so position 1 gives
                        // 0. Position 5 gives 4, which is replaced by 9; every other position
                        // passes through unchanged.
                        int i = spinnerRegFood.getSelectedItemPosition() - 1;
                        if (i == 4) {
                            i = 9;
                        }
                        String kitchen = i + "";

                        // Each array label found as a substring of the spinner text adds its
                        // index; if the labels at indices 0 and 3 are present, str becomes "0,3,".
                        String interests = spinnerRegInterests.getSelectedItem().toString();
                        final List<String> listInterests = Arrays.asList(context.getResources().getStringArray(R.array.spinnerInterests));
                        final LinkedHashMap<String, Boolean> mapMultiSpinnerInterests = new LinkedHashMap<String, Boolean>();
                        String str = "";
                        for (i = 0; i < listInterests.size(); i++) {
                            if (interests.contains(listInterests.get(i))) {
                                str += "" + Integer.toString(i) + ",";
                            }
                        }
                        // Drops the trailing comma, so "0,3," becomes "0,3". With no match str is
                        // empty and substring throws; the outer catch logs it and the step does
                        // not advance.
                        interests = str.substring(0, str.length() - 1);
                        System.out.println("MultiSpinnerSelected2 " + interests);

                        // Raw spinner positions are sent; validation has already made both at
                        // least 1.
                        int social_status = spinnerSocialStatus.getSelectedItemPosition();
                        int freq_travel = spinnerFreqPurchases.getSelectedItemPosition();

                        // Example result:
                        // "/is_auto/1/social_network/1_3/mobile_operator/_2/social_status/2/freq_travel/1/kitchen/9/interests/0,3".
                        String request_params = "/is_auto/" + user_is_auto + "/social_network/" + social_network + "/mobile_operator/" + mobile_operator + "/social_status/" + social_status +
                                "/freq_travel/" + freq_travel + "/kitchen/" + kitchen + "/interests/" + interests;
                        // The parameters are stored under step 2 before the switch to fragment
                        // index 2.
                        App.getInstance().getRegAct().setRequestParams(request_params, 2);
                        App.getInstance().getRegAct().displayInFragment(2);
                    } else {
                        Toast.makeText(context, getResources().getText(R.string.profile_all_forms_have_been_selected), Toast.LENGTH_LONG).show();
                    }

                    break;
                }

                case R.id.checkBoxRegSocialNot: {
                    // Checking "none" clears the four network boxes; unchecking it leaves them as
                    // they are.
                    if (checkBoxRegSocialNot.isChecked()) {
                        checkBoxRegFb.setChecked(false);
                        checkBoxRegVk.setChecked(false);
                        checkBoxRegOs.setChecked(false);
                        checkBoxRegInstagram.setChecked(false);
                    }
                    break;
                }

                case R.id.checkBoxRegFb: {
                    // A click on any network box clears the "none" box, whether that click checked
                    // or unchecked the network box; the three cases below do the same.
                    checkBoxRegSocialNot.setChecked(false);
                    break;
                }

                case R.id.checkBoxRegVk: {
                    checkBoxRegSocialNot.setChecked(false);
                    break;
                }

                case R.id.checkBoxRegInstagram: {
                    checkBoxRegSocialNot.setChecked(false);
                    break;
                }

                case R.id.checkBoxRegOs: {
                    checkBoxRegSocialNot.setChecked(false);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentRegTwo onClick(): " + e.toString());
        } catch (java.lang.Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegTwo onClick(): " + e.toString());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Drops drawing caches, then nulls every widget reference plus context and user_is_auto. After
     * this, onClick, checkMobile and checkSocial hit null fields and end in their catch blocks, so
     * call it only once the screen is finished.
     */
    public void destroy() {
        try {
            Log.d("testDestroyTwo", "1");
            radioGroupRegCar.destroyDrawingCache();
            radioButtonRegCar.destroyDrawingCache();
            radioButtonRegNotCar.destroyDrawingCache();

            checkBoxRegFb.destroyDrawingCache();
            checkBoxRegVk.destroyDrawingCache();
            checkBoxRegOs.destroyDrawingCache();
            checkBoxRegInstagram.destroyDrawingCache();
            checkBoxRegSocialNot.destroyDrawingCache();

            checkBoxRegVelcome.destroyDrawingCache();
            checkBoxRegMts.destroyDrawingCache();
            checkBoxRegLife.destroyDrawingCache();

            spinnerSocialStatus.destroyDrawingCache();
            spinnerFreqPurchases.destroyDrawingCache();
            spinnerRegFood.destroyDrawingCache();
            spinnerRegInterests.destroyDrawingCache();
            spinnerRegFood.destroyDrawingCache();

            imgReg21.destroyDrawingCache();
            imgReg22.destroyDrawingCache();
            imgReg23.destroyDrawingCache();


            radioGroupRegCar = null;
            radioButtonRegCar = null;
            radioButtonRegNotCar = null;
            checkBoxRegFb = null;
            checkBoxRegVk = null;
            checkBoxRegOs = null;
            checkBoxRegInstagram = null;
            checkBoxRegSocialNot = null;
            checkBoxRegVelcome = null;
            checkBoxRegMts = null;
            checkBoxRegLife = null;
            spinnerSocialStatus = null;
            spinnerFreqPurchases = null;
            spinnerRegFood = null;
            spinnerRegInterests = null;
            spinnerRegFood = null;
            context = null;
            user_is_auto = null;

            imgReg21 = null;
            imgReg22 = null;
            imgReg23 = null;
            Log.d("testDestroyTwo", "2");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentRegTwo destroy(): " + e.toString());
        } catch (java.lang.Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegTwo destroy(): " + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the attach-time context so it is available before onCreateView replaces it with
        // getActivity().
        this.context = context;
    }
}
