/*
 * Third registration step: collects a password and its confirmation, an identification number, a
 * resident flag and agreement to the rules. On submit it validates the fields, checks the rules
 * box, builds a path-style parameter string and passes it with step number 3 to the registration
 * activity held by App. The resident checkbox swaps the input filter on the identification field
 * between a fixed 14-character pattern and a looser one. Tapping imgReg32 asks the registration
 * activity to show fragment 1. destroy() drops all view references, after which the handlers here
 * hit nulls and only log.
 */
package by.pritetro.admin.client.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.adapters.PartialRegexInputFilter;
import by.pritetro.admin.client.presenter.App;

public class FragmentRegThree extends Fragment implements View.OnClickListener {

    /**
     * Resident pattern: 7 digits, one Latin letter, 3 digits, 2 Latin letters, 1 digit, 14
     * characters in all, e.g. "1234567A123BC4".
     */
    public final String regex = "[0-9]{7}[a-zA-Z]{1}[0-9]{3}[a-zA-Z]{2}[0-9]{1}";

    public Button btnConfirm;
    public Button btnBack;
    public EditText editPassword;
    public EditText editPasswordConfirm;
    public EditText editIdentNumb;
    public CheckBox checkBox;
    public CheckBox checkBoxRegResident;
    private Context context;
    private TextView  textRules;
    private TextView textRegIdentNumb;

    /**
     * Each of these gets this fragment as listener, but onClick only has a case for imgReg32; taps
     * on the other two match no case and do nothing.
     */
    public ImageView imgReg31;
    public ImageView imgReg32;
    public ImageView imgReg33;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.fragment_reg_step_three, container, false);
            context = this.getActivity();
            btnConfirm = (Button) view.findViewById(R.id.buttonRegSubmit);
            editPassword = (EditText) view.findViewById(R.id.editRegPassword);
            editPasswordConfirm = (EditText) view.findViewById(R.id.editRegPasswordConfirm);
            editIdentNumb = (EditText) view.findViewById(R.id.editRegIdentNumb);
            checkBox = (CheckBox) view.findViewById(R.id.checkBoxRegConfirm);
            checkBoxRegResident = (CheckBox) view.findViewById(R.id.checkBoxRegResident);
            textRules = (TextView) view.findViewById(R.id.textRules);
            textRegIdentNumb = (TextView) view.findViewById(R.id.textRegIdentNumb);

            btnConfirm.setOnClickListener(this);
            textRules.setOnClickListener(this);
            checkBoxRegResident.setOnClickListener(this);

            imgReg31 = (ImageView) view.findViewById(R.id.imgReg31);
            imgReg32 = (ImageView) view.findViewById(R.id.imgReg32);
            imgReg33 = (ImageView) view.findViewById(R.id.imgReg33);

            imgReg31.setOnClickListener(this);
            imgReg32.setOnClickListener(this);
            imgReg33.setOnClickListener(this);

            // Starts in resident mode, matching the filter and the visible hint set next; the
            // checkbox case in onClick switches both when toggled.
            checkBoxRegResident.setChecked(true);
            editIdentNumb.setFilters(new InputFilter[]{new PartialRegexInputFilter(regex)} );
            textRegIdentNumb.setVisibility(View.VISIBLE);


            return view;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentRegThree onCreateView(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegThree onCreateView(): " + e.toString());
        }
        // Reached only when inflation or a view lookup threw, so the fragment then has no view.
        return null;
    }

    /**
     * Checks run in order and stop at the first failure. Spaces are removed before every
     * comparison and length count, so "abc 123" matches "abc123", and "ab c12" counts as 5
     * characters and fails the minimum of 6.
     */
    public boolean validate() {
        try {

            // A mismatch is reported before the length check, so a short password that also
            // differs from its confirmation only shows the mismatch error.
            if (!editPassword.getText().toString().replace(" ", "").equals(editPasswordConfirm.getText().toString().replace(" ", ""))) {
                Toast.makeText(context, context.getResources().getText(R.string.profile_passwords_not_equals), Toast.LENGTH_LONG).show();
                editPasswordConfirm.setError(context.getResources().getText(R.string.profile_passwords_not_equals));
                return false;
            }
            if (editPassword.getText().toString().replace(" ", "").length() < 6) {
                Toast.makeText(context, context.getResources().getText(R.string.error_valid_password_length), Toast.LENGTH_LONG).show();
                editPassword.setError(context.getResources().getText(R.string.profile_password_min_length));
                return false;
            }

            // Accepted lengths are 8 to 14 inclusive after stripping spaces, whichever filter mode
            // is active.
            if(editIdentNumb.getText().toString().replace(" ", "").length()  > 14 || editIdentNumb.getText().toString().replace(" ", "").length() < 8) {
                editIdentNumb.setError(context.getResources().getText(R.string.profile_inn_length));
                return false;
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentRegThree validate(): " + e.toString());
            return false;
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegThree validate(): " + e.toString());
            return false;
        }
    }

    /**
     * Returns false and marks the checkbox with an error when the rules have not been accepted;
     * this is separate from validate() so onClick can chain the two.
     */
    public boolean confirmRules() {
        try {

            if (!checkBox.isChecked()) {
                checkBox.setError(context.getResources().getText(R.string.profile_accepted_with_rules));
                Toast.makeText(context, context.getResources().getText(R.string.profile_accepted_with_rules), Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentRegThree confirmRules(): " + e.toString());
            return false;
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegThree confirmRules(): " + e.toString());
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.buttonRegSubmit:

                    // The && short-circuits, so the rules checkbox is only checked once the fields
                    // are valid; either failure also shows the general check_validate toast.
                    if (validate() && confirmRules()) {
                        String params = "";
                        if(checkBoxRegResident.isChecked()) {
                            // Example: password "secret1", number "1234567A123BC4", resident
                            // checked gives
                            // "/password/secret1/identification_number/1234567A123BC4/resident/2";
                            // unchecked gives the same string ending in "/resident/1".
                            params = "/password/" + Uri.encode(editPassword.getText().toString().replace(" ", "")) + "/identification_number/" + editIdentNumb.getText().toString().replace(" ", "") + "/resident/2";
                        } else {
                            params = "/password/" + Uri.encode(editPassword.getText().toString().replace(" ", "")) + "/identification_number/" + editIdentNumb.getText().toString().replace(" ", "") + "/resident/1";
                        }
                        // 3 is passed with the params string.
                        App.getInstance().getRegAct().setRequestParams(params, 3);
                    } else {
                        Toast.makeText(context, getResources().getText(R.string.check_validate).toString(), Toast.LENGTH_LONG).show();
                    }

                    break;
                case R.id.textRules:
                    // Opens the rules page through an ACTION_VIEW intent; if no app can handle it,
                    // the exception is logged by the catch below.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.loyalty-portal.example/pravila.html")));
                    break;
                case R.id.checkBoxRegResident:

                    // The field is cleared only when switching into resident mode, since earlier
                    // text may not fit the stricter pattern; leaving resident mode keeps the text.
                    if(checkBoxRegResident.isChecked()) {
                        editIdentNumb.setFilters(new InputFilter[]{new PartialRegexInputFilter(regex)} );
                        textRegIdentNumb.setVisibility(View.VISIBLE);
                        editIdentNumb.setText("");
                    } else {
                        // Non-resident pattern: 14 characters, each a Latin or Cyrillic letter or
                        // a digit.
                        editIdentNumb.setFilters(new InputFilter[]{new PartialRegexInputFilter("[a-zA-Z0-9а-яА-Я]{14}")} );
                        textRegIdentNumb.setVisibility(View.GONE);
                    }

                    break;
                case R.id.imgReg32:

                    // Shows fragment index 1 in the registration activity held by App.
                    App.getInstance().getRegAct().displayInFragment(1);

                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentRegThree onClick(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegThree onClick(): " + e.toString());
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
     * Not called by any lifecycle method here, so the owner must call it. Afterwards validate()
     * returns false through its catch, and onClick only logs the failure.
     */
    public void destroy() {
        try {
            Log.d("testDestroyThree","1");
            btnConfirm = null;
            btnBack = null;
            editPassword = null;
            editPasswordConfirm = null;
            editIdentNumb = null;
            checkBox = null;
            checkBoxRegResident = null;
            context = null;
            textRules = null;
            textRegIdentNumb = null;
            imgReg31 = null;
            imgReg32 = null;
            imgReg33 = null;
            Log.d("testDestroyThree","2");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentRegThree destroy(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentRegThree destroy(): " + e.toString());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set on attach and set again from getActivity() in onCreateView, so the Toast and
        // resource calls have a context before any click arrives.
        this.context = context;
    }

}
