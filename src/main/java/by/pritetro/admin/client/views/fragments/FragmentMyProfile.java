/*
 * Shows the signed-in user's profile and lets them edit and resubmit it. display_values copies
 * stored preferences into read-only labels and into hidden editors; clicking a field's image hides
 * its label and reveals its editor, and the submit button runs sendEdit. sendEdit checks the form
 * with validate, builds a slash-separated path of key/value segments and passes it with the
 * hEditProfile handler to App.sendUpdateProfile. That handler turns each result code into a field
 * error or toast; on success it starts a sync whose result arrives on hBuf, which redisplays the
 * values and swaps in a fresh copy of this fragment. City, region and country ids are resolved
 * through three JSON arrays read from assets in onCreateView, so those arrays and the views must
 * be ready before display_values or sendEdit run.
 */
package by.pritetro.admin.client.views.fragments;

import android.net.Uri;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.multi_spinner.MultiSpinner;
import by.pritetro.admin.client.common.multi_spinner.MultiSpinnerListener;
import by.pritetro.admin.client.model.AppPreferences;
import by.pritetro.admin.client.model.requests.https.RequestTaskProfileHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskSyncHttps;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.LoginActivity;
import by.pritetro.admin.client.views.activities.MainActivity;

import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * The fragment is its own click listener, so every image, social checkbox and submit click goes
 * through onClick, which dispatches on the view id.
 */
public class FragmentMyProfile extends Fragment implements View.OnClickListener {


    /**
     * Profile values are kept as strings, whether they are text or numeric codes. display_values
     * loads them from AppPreferences, the radio-group listeners overwrite the coded ones with "1"
     * or "2", and sendEdit overwrites the text ones from the editors. user_pass and user_old_pass
     * start empty, are set only by the password dialog and are cleared again after a successful
     * save.
     */
    public String
            user_firstname, user_lastname, user_middlename, user_id,
            user_email, user_phone, user_logo,
            user_country_id, user_region_id, user_city_id,
            user_sex, user_marital_status, user_has_children,
            user_birth_month, user_birth_day, user_birth_year,
            user_is_auto, user_social_network, user_mobile_operator,
            user_social_status, user_kitchen, user_interests, user_freq_travel, user_pass="", user_old_pass="";

    /**
     * Containers that hold several edit controls; onClick makes one visible when its field's image
     * is clicked.
     */
    private LinearLayout editBirth, editCity, editOperator;
    /**
     * onClick and the success handler call setFlagProfile on this object and hide its two
     * advertisement layouts.
     */
    private MainActivity mainActivity;
    private RelativeLayout editSocial;
    /**
     * Each group has a change listener that writes the checked option into the matching user_*
     * code field.
     */
    private RadioGroup editSex, editMarital, editChild, editCar;
    /**
     * Shown only while a profile request reports STATUS_SEND; each handler hides it again at the
     * start of handleMessage.
     */
    private ProgressBar progressBar;
    /**
     * Interest names from resources, in the same order that onCreateView and display_values use to
     * build the multi-select items.
     */
    public String[] interests;
    /**
     * Food labels indexed by spinner position; display_values maps a stored kitchen code c to
     * position c + 1, except code 9, which maps to position 5.
     */
    public String[] food;
    /**
     * Year labels searched by text in display_values to find the spinner position of the stored
     * birth year.
     */
    public String[] yearsPosition;
    /**
     * Indexed directly by the stored social status and travel frequency codes, so code n shows
     * entry n.
     */
    public String[] social_status_array, freq_travel_array;
    /**
     * The host activity, captured in onCreateView and used for resources, system services, toasts
     * and dialogs everywhere else.
     */
    private Context context;
    /**
     * A detached inflation of the password layout; only showAlertDialog looks up buttons in it,
     * while alertPass builds its own dialog from the same layout.
     */
    private View view;
    private TextView valuePhone, valueFio, valueEmail, valueBirth, valueCity, valueSex,
            valueMarital, valueChild, valueCar, valueSocial, valueOperator, valuePass, valueSocialStatus, valueFreqPurchases, valueFood, valueInterests;
    private ImageView imgPhone, imgFio, imgEmail, imgBirth, imgCity, imgSex, imgMarital, imgChild, imgCar, imgSocial, imgOperator, imgPass, imgSocialStatus, imgFreqPurchases, imgFood, imgInterest;
    private EditText editPhone, editFirstname, editLastname, editMiddlename, editEmail, editOldPass, editNewPass, editConfirmPass;
    private Spinner spinnerBirthDay, spinnerBirthMonth, spinnerBirthYear, spinnerSocialStatus, spinnerFreqPurchases, spinnerFood;
    private AutoCompleteTextView spinnerCity;
    private Button btnConfirm, btnPass, btnCancelPass;
    private CheckBox checkBoxFb, checkBoxVk, checkBoxInstagram, checkBoxOs, checkBoxSocialNot, checkBoxVelcome, checkBoxMts, checkBoxLife;
    private RadioButton radioButtonMale, radioButtonFemale, radioButtonMarried, radioButtonNotMarried, radioButtonChild, radioButtonNotChild, radioButtonCar, radioButtonNotCar;
    /**
     * Multi-select control whose selected-item text is matched against interest names, both in
     * validate and when sendEdit encodes the chosen interests.
     */
    private MultiSpinner spinnerInterests;
    /**
     * Receives status codes for the profile update that sendEdit starts.
     */
    private Handler hEditProfile;
    /**
     * Receives status codes for the sync started after a successful profile update.
     */
    private Handler hBuf;
    private String fragment_tag = "";
    private String title = "";

    /**
     * Lookup tables from assets. Entries pair a name with an id: cities carry id_city and
     * id_region, regions carry id_region and id_country, and countries carry id_country. Together
     * they let a typed city name be turned into city, region and country ids.
     */
    private JSONArray countryJson, regionJson, cityJson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the MainActivity object used by onClick and the success handler for
        // setFlagProfile and the advertisement layouts.
        mainActivity = new MainActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, and it is returned at the end even if a
        // later setup step throws.
        View rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);
        // One try covers all setup. An exception part-way is printed and the partly wired view is
        // still returned, so fields assigned after the failing step stay null and later calls to
        // them fail inside their own catch blocks.
        try {
            context = getActivity();
            LayoutInflater inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent and kept in view; the dialog actually shown by alertPass
            // inflates the layout again through setContentView.
            view = inflater2.inflate(R.layout.modal_edit_pass, null);
            // These arrays must be loaded before display_values runs at the end of this method,
            // because it indexes them by the stored codes.
            social_status_array = context.getResources().getStringArray(R.array.spinnerSocialStatus);
            freq_travel_array = context.getResources().getStringArray(R.array.spinnerFreqPurchases);
            food = context.getResources().getStringArray(R.array.spinnerFood);
            yearsPosition = context.getResources().getStringArray(R.array.spinnerYear);
            interests = context.getResources().getStringArray(R.array.spinnerInterests);
            // The handler is created on the thread running onCreateView, so its messages are
            // handled on the UI thread where views can be touched. Every code first hides the
            // progress bar.
            hBuf = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                    switch (msg.what) {
                        // A send notice needs no action, and the shared App dialog stays open
                        // until a final status arrives.
                        case RequestTaskSyncHttps.STATUS_SEND:
                            break;
                        case RequestTaskSyncHttps.STATUS_NOT_CONNECTION:
                            // Both failure codes only close the shared App dialog; the form keeps
                            // what the user entered.
                            App.getInstance().dialog.dismiss();
                            break;
                        case RequestTaskSyncHttps.STATUS_SERVER_ERROR:
                            App.getInstance().dialog.dismiss();
                            break;
                        case RequestTaskSyncHttps.STATUS_OK:
                            App.getInstance().dialog.dismiss();
                            // The preferences now hold the synced profile; display_values reloads
                            // them before the fragment is replaced by a new instance that will
                            // read them again in its own onCreateView.
                            display_values();
                            //переход к обновленному фрагменту
                            Fragment fragment = new FragmentMyProfile();
                            // The tag is stored in the field and used for the replacement;
                            // addToBackStack(null) lets Back return to the screen as it was before
                            // the replacement.
                            fragment_tag = "FragmentMyProfile";
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.frame_container, fragment, fragment_tag).addToBackStack(null).commit();
                            break;
                        default:
                            // Unknown sync codes still close the shared dialog and are logged with
                            // their numeric value.
                            App.getInstance().dialog.dismiss();
                            App.log("handleMessage: " + msg.what);
                    }
                }
            };

            // Maps each result code of the profile request to feedback. Field-level rejections put
            // an error on the matching editor and repeat it as a toast, password rejections reopen
            // the password dialog, and success triggers a sync.
            hEditProfile = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                    switch (msg.what) {
                        // All three phone codes mark editPhone, so the user sees the error on the
                        // field as well as in the toast.
                        case RequestTaskProfileHttps.PHONE_BUSY:
                            FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                            editPhone.setError(context.getResources().getText(R.string.profile_status_phone_busy));
                            Toast.makeText(context, context.getResources().getText(R.string.profile_status_phone_busy), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskProfileHttps.PHONE_ONLY_NUMBERS:
                            FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                            editPhone.setError(context.getResources().getText(R.string.profile_status_phone_only_numbers));
                            Toast.makeText(context, context.getResources().getText(R.string.profile_status_phone_only_numbers), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskProfileHttps.PHONE_LENGTH:
                            FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                            editPhone.setError(context.getResources().getText(R.string.profile_status_phone_length));
                            Toast.makeText(context, context.getResources().getText(R.string.profile_status_phone_length), Toast.LENGTH_LONG).show();
                            break;
                        // Email rejections mark editEmail the same way.
                        case RequestTaskProfileHttps.EMAIL_IS_BUSY:
                            FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                            editEmail.setError(context.getResources().getText(R.string.profile_status_email_is_busy));
                            Toast.makeText(context, context.getResources().getText(R.string.profile_status_email_is_busy), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskProfileHttps.EMAIL_NOT_VALID:
                            FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                            editEmail.setError(context.getResources().getText(R.string.profile_status_email_not_valid));
                            Toast.makeText(context, context.getResources().getText(R.string.profile_status_email_not_valid), Toast.LENGTH_LONG).show();
                            break;
                        // A rejected password reopens the password dialog. user_pass and
                        // user_old_pass keep their old values until the user confirms new ones
                        // there.
                        case RequestTaskProfileHttps.PASSWORD_INCORRECT:
                            FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                            alertPass();
                            Toast.makeText(context, context.getResources().getText(R.string.profile_status_password_incorrect), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskProfileHttps.PASSWORD_LENGTH:
                            FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                            alertPass();
                            Toast.makeText(context, context.getResources().getText(R.string.profile_status_password_length), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskProfileHttps.PROFILE_EDIT_ERROR:
                            FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(context, context.getResources().getText(R.string.profile_status_edit_error), Toast.LENGTH_LONG).show();
                            break;
                        // An internal error ends the session: App logs out, the login screen
                        // starts and the main activity is finished through the instance App holds.
                        case RequestTaskProfileHttps.STATUS_INTERNAL_ERROR:
                            FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                            App.getInstance().logout();
                            startActivity(new Intent(context, LoginActivity.class));
                            App.getMainActivityInstance().finishMainActivity();
                            break;
                        case RequestTaskProfileHttps.STATUS_SEND:
                            // This is the only branch that shows the progress bar, since
                            // handleMessage hides it on entry for every code.
                            FragmentMyProfile.this.progressBar.setVisibility(View.VISIBLE);
                            break;
                        case RequestTaskProfileHttps.STATUS_NOT_CONNECTION:
                            FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(context, context.getResources().getText(R.string.status_not_connection).toString(), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskProfileHttps.STATUS_SERVER_ERROR:
                            FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(context, context.getResources().getText(R.string.status_server_error).toString(), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskProfileHttps.STATUS_VERSION_OK:
                            FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                            break;
                        case RequestTaskProfileHttps.STATUS_OK:
                            // On success a static flag is set on MainActivity and the profile flag
                            // is set back to true, after onClick set it to false when editing
                            // began. The sync result then goes to hBuf.
                            MainActivity.flagEditProfileEnd = true;
                            FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                            FragmentMyProfile.this.mainActivity.setFlagProfile(true);
                            App.getInstance().sync(hBuf);
                            Toast.makeText(context, context.getResources().getText(R.string.status_ok), Toast.LENGTH_LONG).show();
                            // Clearing the passwords means a later save without reopening the
                            // dialog sends empty password segments.
                            user_pass = "";
                            user_old_pass = "";
                            break;
                        case RequestTaskProfileHttps.REG_COUNTRY_ERROR:
                            // Location errors use GONE instead of INVISIBLE, so the bar also gives
                            // up its layout space.
                            FragmentMyProfile.this.progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getText(R.string.status_country_error), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskProfileHttps.REG_REGION_ERROR:
                            FragmentMyProfile.this.progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getText(R.string.status_region_error), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskProfileHttps.REG_CITY_ERROR:
                            FragmentMyProfile.this.progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getText(R.string.status_city_error), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskProfileHttps.STATUS_TIMEOUT:
                            FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(context, context.getResources().getText(R.string.status_timeout).toString(), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskProfileHttps.STATUS_TEXT_ERROR:
                            FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                            // The message text comes from the static text_error on the request
                            // class, which the request sets before posting this code.
                            Toast.makeText(context, RequestTaskProfileHttps.text_error, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            FragmentMyProfile.this.progressBar.setVisibility(View.INVISIBLE);
                            // Unknown codes show the same static text and log the numeric code.
                            Toast.makeText(context, RequestTaskProfileHttps.text_error, Toast.LENGTH_LONG).show();
                            App.log("handleMessage: " + msg.what);
                    }
                }
            };
            // Every id looked up here must exist in fragment_my_profile. A missing one leaves a
            // null field, and the first call on it throws into the outer catch.
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarProfile);
            valuePhone = (TextView) rootView.findViewById(R.id.valueProfilePhone);
            valueFio = (TextView) rootView.findViewById(R.id.valueProfileFio);
            valueEmail = (TextView) rootView.findViewById(R.id.valueProfileEmail);
            valueBirth = (TextView) rootView.findViewById(R.id.valueProfileBirth);
            valueCity = (TextView) rootView.findViewById(R.id.valueProfileCity);
            valueSex = (TextView) rootView.findViewById(R.id.valueProfileSex);
            valueMarital = (TextView) rootView.findViewById(R.id.valueProfileMarital);
            valueChild = (TextView) rootView.findViewById(R.id.valueProfileChild);
            valueCar = (TextView) rootView.findViewById(R.id.valueProfileCar);
            valueSocial = (TextView) rootView.findViewById(R.id.valueProfileSocial);
            valueOperator = (TextView) rootView.findViewById(R.id.valueProfileOperator);
            valueSocialStatus = (TextView) rootView.findViewById(R.id.valueProfileSocialStatus);
            valueFreqPurchases = (TextView) rootView.findViewById(R.id.valueProfileFreqPurchases);
            valueFood = (TextView) rootView.findViewById(R.id.valueProfileFood);
            valueInterests = (TextView) rootView.findViewById(R.id.valueProfileInterests);


            editPhone = (EditText) rootView.findViewById(R.id.editProfilePhone);
            editFirstname = (EditText) rootView.findViewById(R.id.editProfileFirstname);
            editLastname = (EditText) rootView.findViewById(R.id.editProfileLastname);
            editMiddlename = (EditText) rootView.findViewById(R.id.editProfileMiddlename);
            editEmail = (EditText) rootView.findViewById(R.id.editProfileEmail);
            editBirth = (LinearLayout) rootView.findViewById(R.id.editProfileBirth);
            editCity = (LinearLayout) rootView.findViewById(R.id.editProfileCity);
            editOperator = (LinearLayout) rootView.findViewById(R.id.editProfileOperator);
            editSocial = (RelativeLayout) rootView.findViewById(R.id.editProfileSocial);
            editSex = (RadioGroup) rootView.findViewById(R.id.radioGroupProfileSex);
            editMarital = (RadioGroup) rootView.findViewById(R.id.radioGroupProfileMarital);
            editChild = (RadioGroup) rootView.findViewById(R.id.radioGroupProfileChild);
            editCar = (RadioGroup) rootView.findViewById(R.id.radioGroupProfileCar);

            imgPhone = (ImageView) rootView.findViewById(R.id.imageProfilePhone);
            imgFio = (ImageView) rootView.findViewById(R.id.imageProfileFio);
            imgEmail = (ImageView) rootView.findViewById(R.id.imageProfileEmail);
            imgBirth = (ImageView) rootView.findViewById(R.id.imageProfileBirth);
            imgCity = (ImageView) rootView.findViewById(R.id.imageProfileCity);
            imgSex = (ImageView) rootView.findViewById(R.id.imageProfileSex);
            imgMarital = (ImageView) rootView.findViewById(R.id.imageProfileMarital);
            imgChild = (ImageView) rootView.findViewById(R.id.imageProfileChild);
            imgCar = (ImageView) rootView.findViewById(R.id.imageProfileCar);
            imgSocial = (ImageView) rootView.findViewById(R.id.imageProfileSocial);
            imgOperator = (ImageView) rootView.findViewById(R.id.imageProfileOperator);
            imgSocialStatus = (ImageView) rootView.findViewById(R.id.imageProfileSocialStatus);
            imgFreqPurchases = (ImageView) rootView.findViewById(R.id.imageProfileFreqPurchases);
            imgFood = (ImageView) rootView.findViewById(R.id.imageProfileFood);
            imgInterest = (ImageView) rootView.findViewById(R.id.imageProfileInterests);

            imgPass = (ImageView) rootView.findViewById(R.id.imageProfilePass);
            btnConfirm = (Button) rootView.findViewById(R.id.buttonProfileSubmit);

            // Every image click goes to onClick, which swaps that field's label for its editor.
            imgPhone.setOnClickListener(this);
            imgFio.setOnClickListener(this);
            imgEmail.setOnClickListener(this);
            imgBirth.setOnClickListener(this);
            imgCity.setOnClickListener(this);
            imgSex.setOnClickListener(this);
            imgMarital.setOnClickListener(this);
            imgChild.setOnClickListener(this);
            imgCar.setOnClickListener(this);
            imgSocial.setOnClickListener(this);
            imgOperator.setOnClickListener(this);
            imgSocialStatus.setOnClickListener(this);
            imgFreqPurchases.setOnClickListener(this);
            imgFood.setOnClickListener(this);
            imgInterest.setOnClickListener(this);

            // The password image opens the password dialog, and the submit button runs sendEdit;
            // both go through onClick.
            imgPass.setOnClickListener(this);
            btnConfirm.setOnClickListener(this);

            //Edit social
            checkBoxFb = (CheckBox) rootView.findViewById(R.id.checkBoxProfileFb);
            checkBoxVk = (CheckBox) rootView.findViewById(R.id.checkBoxProfileVk);
            checkBoxInstagram = (CheckBox) rootView.findViewById(R.id.checkBoxProfileInstagram);
            checkBoxOs = (CheckBox) rootView.findViewById(R.id.checkBoxProfileOs);
            checkBoxSocialNot = (CheckBox) rootView.findViewById(R.id.checkBoxProfileSocialNot);
            // Clicks on these boxes reach onClick, which keeps the last, "none" box and the
            // network boxes mutually exclusive.
            checkBoxFb.setOnClickListener(this);
            checkBoxVk.setOnClickListener(this);
            checkBoxInstagram.setOnClickListener(this);
            checkBoxOs.setOnClickListener(this);
            checkBoxSocialNot.setOnClickListener(this);

            //Edit operator
            checkBoxVelcome = (CheckBox) rootView.findViewById(R.id.checkBoxProfileVelcome);
            checkBoxMts = (CheckBox) rootView.findViewById(R.id.checkBoxProfileMts);
            checkBoxLife = (CheckBox) rootView.findViewById(R.id.checkBoxProfileLife);

            //Edit sex, marital status, children, car
            radioButtonMale = (RadioButton) rootView.findViewById(R.id.radioButtonProfileMale);
            radioButtonFemale = (RadioButton) rootView.findViewById(R.id.radioButtonProfileFemale);
            radioButtonMarried = (RadioButton) rootView.findViewById(R.id.radioButtonProfileMarried);
            radioButtonNotMarried = (RadioButton) rootView.findViewById(R.id.radioButtonProfileNotMarried);
            radioButtonChild = (RadioButton) rootView.findViewById(R.id.radioButtonProfileChild);
            radioButtonNotChild = (RadioButton) rootView.findViewById(R.id.radioButtonProfileNotChild);
            radioButtonCar = (RadioButton) rootView.findViewById(R.id.radioButtonProfileCar);
            radioButtonNotCar = (RadioButton) rootView.findViewById(R.id.radioButtonProfileNotCar);

            // A checkedId of -1 means the group was cleared, and the previous code is kept. The
            // listener also fires when display_values checks a button, writing back the same code
            // it read.
            editSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId != -1) {
                        switch (checkedId) {
                            case R.id.radioButtonProfileMale:
                                user_sex = "1";
                                break;
                            case R.id.radioButtonProfileFemale:
                                user_sex = "2";
                                break;
                        }
                    }
                }
            });

            // Same scheme as the sex group: "1" for married, "2" for not married.
            editMarital.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId != -1) {
                        switch (checkedId) {
                            case R.id.radioButtonProfileMarried:
                                user_marital_status = "1";
                                break;
                            case R.id.radioButtonProfileNotMarried:
                                user_marital_status = "2";
                                break;
                        }
                    }
                }
            });

            // "1" means has children and "2" means none, matching the codes display_values parses.
            editChild.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId != -1) {
                        switch (checkedId) {
                            case R.id.radioButtonProfileChild:
                                user_has_children = "1";
                                break;
                            case R.id.radioButtonProfileNotChild:
                                user_has_children = "2";
                                break;
                        }
                    }
                }
            });
            // "1" means owns a car and "2" means does not; sendEdit sends user_is_auto as is.
            editCar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId != -1) {
                        switch (checkedId) {
                            case R.id.radioButtonProfileCar:
                                user_is_auto = "1";
                                break;
                            case R.id.radioButtonProfileNotCar:
                                user_is_auto = "2";
                                break;
                        }
                    }
                }
            });

            //Спинеры
            spinnerBirthDay = (Spinner) rootView.findViewById(R.id.spinnerProfileBirthDay);
            spinnerBirthMonth = (Spinner) rootView.findViewById(R.id.spinnerProfileBirthMonth);
            spinnerBirthYear = (Spinner) rootView.findViewById(R.id.spinnerProfileBirthYear);


            spinnerSocialStatus = (Spinner) rootView.findViewById(R.id.spinnerProfileSocialStatus);
            spinnerFreqPurchases = (Spinner) rootView.findViewById(R.id.spinnerProfileFreqPurchases);
            spinnerFood = (Spinner) rootView.findViewById(R.id.spinnerProfileFood);
            spinnerInterests = (MultiSpinner) rootView.findViewById(R.id.spinnerProfileInterests);


            spinnerCity = (AutoCompleteTextView) rootView.findViewById(R.id.spinnerProfileCity);

            //спинер дня
            ArrayAdapter<String> adapterSpinnerBirthDay = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, context.getResources().getStringArray(R.array.spinnerDay));
            adapterSpinnerBirthDay.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerBirthDay.setAdapter(adapterSpinnerBirthDay);

            //спинер месяца
            ArrayAdapter<String> adapterSpinnerBirthMonth = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, context.getResources().getStringArray(R.array.spinnerMonth));
            adapterSpinnerBirthMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerBirthMonth.setAdapter(adapterSpinnerBirthMonth);

            //спинер года
            ArrayAdapter<String> adapterSpinnerBirthYear = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, context.getResources().getStringArray(R.array.spinnerYear));
            adapterSpinnerBirthYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerBirthYear.setAdapter(adapterSpinnerBirthYear);

            //спинер статуса
            ArrayAdapter<String> adapterSpinnerSocialStatus = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, context.getResources().getStringArray(R.array.spinnerSocialStatus));
            adapterSpinnerSocialStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerSocialStatus.setAdapter(adapterSpinnerSocialStatus);

            //спинер частоты покупок
            ArrayAdapter<String> adapterSpinnerFreqPurchases = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, context.getResources().getStringArray(R.array.spinnerFreqPurchases));
            adapterSpinnerFreqPurchases.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerFreqPurchases.setAdapter(adapterSpinnerFreqPurchases);

            //спинер еды
            ArrayAdapter<String> adapterSpinnerFood = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, context.getResources().getStringArray(R.array.spinnerFood));
            adapterSpinnerFood.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerFood.setAdapter(adapterSpinnerFood);

            // Effectively final, so the anonymous listener below can read it to turn selected
            // indexes back into names.
            List<String> listInterests = Arrays.asList(context.getResources().getStringArray(R.array.spinnerInterests));
            // A LinkedHashMap keeps the resource order, which the listener relies on when it pairs
            // selected[i] with listInterests.get(i).
            LinkedHashMap<String, Boolean> items = new LinkedHashMap<>();
            for (int i = 0; i < listInterests.size(); i++) {
                items.put(listInterests.get(i), false);

            }

            // These starting items are all unchecked; display_values replaces them with items
            // checked from the stored interests.
            spinnerInterests.setItems(items, new MultiSpinnerListener() {

                @Override
                public void onItemsSelected(boolean[] selected) {
                    // The selection is only logged here; sendEdit reads the chosen interests later
                    // from the control's selected-item text.
                    for (int i = 0; i < selected.length; i++) {
                        if (selected[i]) {
                            Log.i("TAG", i + " : " + listInterests.get(i));
                        }
                    }

                }
            });

            // A separate try means a failed asset read or parse is printed but display_values
            // still runs. Any lookup table left null then makes the lookups fall back to "" or 0
            // through their own catch blocks.
            String json_country = null;
            String json_region = null;
            String json_city = null;
            try {

                // loadJSONFromAsset returns null when the file can't be read, and parsing that
                // null then fails into the catch below.
                json_country = loadJSONFromAsset("country.json");
                json_region = loadJSONFromAsset("region.json");
                json_city = loadJSONFromAsset("city.json");

                //страны
                countryJson = new JSONArray(json_country);
                //регионы
                regionJson = new JSONArray(json_region);
                //города
                cityJson = new JSONArray(json_city);

                // Only city names go into the autocomplete list. getCityId later needs the typed
                // text to match one of these names exactly.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
                for (int i = 0; i < cityJson.length(); i++) {
                    adapter.add("" + cityJson.getJSONObject(i).getString("name"));
                }
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerCity.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("parse_Exp " + e);
            } catch (Error e) {
            }

            // Runs last, once the views, arrays and lookup tables it reads are all assigned.
            display_values();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentMyProfile onCreateView(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentMyProfile onCreateView(): " + e.toString());
        }
        return rootView;
    }

    /**
     * Scans the array in order and returns the name of the first entry whose id_city equals the
     * given id. It returns "" when none matches, or when the array is null or an entry lacks the
     * keys, since those throw into the catch.
     */
    public String getCityName(JSONArray array, int id_city) {
        try {
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).getInt("id_city") == id_city) {
                    return array.getJSONObject(i).getString("name");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentMyProfile getCityName(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentMyProfile getCityName(): " + e.toString());
        }
        return "";
    }

    /**
     * Returns the "name" of the first entry whose integer field key equals id, or "" when there is
     * none.
     */
    public String getName(JSONArray array, String key, int id) {
        try {
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).getInt(key) == id) {
                    return array.getJSONObject(i).getString("name");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentMyProfile getName(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentMyProfile getName(): " + e.toString());
        }
        return "";
    }

    /**
     * Reverse of getCityName, using exact, case-sensitive String.equals on the name. It returns 0
     * when nothing matches, and validate treats 0 as no city chosen, so text that is not exactly a
     * listed name is rejected.
     */
    public int getCityId(JSONArray array, String name) {
        System.out.println("testProfile2" + array);
        try {
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).getString("name").equals(name)) {
                    return (array.getJSONObject(i).getInt("id_city"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentMyProfile getCityId(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentMyProfile getCityId(): " + e.toString());
        }
        return 0;
    }

    /**
     * Returns the id_region of the first entry with this name. sendEdit calls it on the city array
     * to find a city's region and on the region array to turn a region name back into its id.
     */
    public int getRegionId(JSONArray array, String name) {
        try {
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).getString("name").equals(name)) {
                    return array.getJSONObject(i).getInt("id_region");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentMyProfile getRegionId(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentMyProfile getRegionId(): " + e.toString());
        }
        return 0;
    }

    /**
     * Returns the id_country of the first entry with this name. sendEdit uses it on the region
     * array to find a region's country, and on the country array to get the id it sends.
     */
    public int getCountryId(JSONArray array, String name) {
        try {
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).getString("name").equals(name)) {
                    return array.getJSONObject(i).getInt("id_country");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentMyProfile getCountryId(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentMyProfile getCountryId(): " + e.toString());
        }
        return 0;
    }

    /**
     * Reads a whole asset into memory and decodes it as UTF-8. The buffer is sized by available()
     * and filled by a single read call; any failure is printed and null is returned.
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

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentMyProfile loadJSONFromAsset(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentMyProfile loadJSONFromAsset(): " + e.toString());
        }
        return json;
    }


    /**
     * Runs the checks in a fixed order and stops at the first failure, returning false after
     * marking that editor or showing a toast. Some failures, such as the birth spinners and social
     * status, show nothing here and rely on the generic toast sendEdit adds. An exception, for
     * example from a null spinner item, also yields false.
     */
    public boolean validate(String phone, String email) {
        try {
            //если ввел не все введенные поля
            Log.d("testProfile", phone + email);
            {
                // The phone arrives with spaces removed by sendEdit and must be 11 to 13
                // characters long: 12 characters pass, 10 or 14 fail.
                if (phone.length() < 11) {
                    editPhone.setError(context.getResources().getText(R.string.profile_valid_phone_length));
                    return false;
                } else if (phone.length() > 13) {
                    editPhone.setError(context.getResources().getText(R.string.profile_valid_phone_length));
                    return false;
                } else if (!email.contains("@")) {
                    editEmail.setError(context.getResources().getText(R.string.profile_valid_email));
                    return false;
                } else if (editFirstname.getText().toString().replace(" ", "").length() < 1) {
                    editFirstname.setError(context.getResources().getText(R.string.profile_valid_firstname));
                    return false;
                } else if (editLastname.getText().toString().replace(" ", "").length() < 1) {
                    editLastname.setError(context.getResources().getText(R.string.profile_valid_lastname));
                    return false;
                } else if (editMiddlename.getText().toString().replace(" ", "").length() < 1) {
                    editMiddlename.setError(context.getResources().getText(R.string.profile_valid_middlename));
                    return false;
                } else if (spinnerBirthDay.getSelectedItemPosition() == 0) {
                    return false;
                } else if (spinnerBirthMonth.getSelectedItemPosition() == 0) {
                    return false;
                } else if (spinnerBirthYear.getSelectedItemPosition() == 0) {
                    return false;
                } else if (getCityId(cityJson, spinnerCity.getText().toString()) == 0) {
                    Toast.makeText(context, context.getResources().getText(R.string.profile_city_not_checked), Toast.LENGTH_LONG).show();
                    return false;
                } else if (spinnerFood.getSelectedItemPosition() == 0) {
                    Toast.makeText(context, context.getResources().getText(R.string.profile_enter_food), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (spinnerInterests.getSelectedItem().toString().length() == 0) {
                    Toast.makeText(context, context.getResources().getText(R.string.profile_interests_enter), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (spinnerCity.getText().toString().replace(" ", "").length() == 0) {
                    Toast.makeText(context, context.getResources().getText(R.string.profile_city_not_checked), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (spinnerSocialStatus.getSelectedItemPosition() == 0) {
                    return false;
                } else if (spinnerFreqPurchases.getSelectedItemPosition() == 0) {
                    Toast.makeText(context, context.getResources().getText(R.string.profile_enter_freq_purchases), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    if (spinnerCity.getText().toString().replace(" ", "").length() == 0) {
                        Toast.makeText(context, context.getResources().getText(R.string.profile_city_not_checked), Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentMyProfile validate(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentMyProfile validate(): " + e.toString());
        }
        return false;
    }

    //отображение полученных данных
    public void display_values() {
        try {
            AppPreferences appPreferences = App.getAppPreferencesInstance();
            user_id = appPreferences.getUserId_2();
            user_email = appPreferences.getUserEmail();
            user_phone = appPreferences.getUserPhone();
            user_logo = appPreferences.getUserLogo();

            user_country_id = appPreferences.getUserCountryId();
            user_region_id = appPreferences.getUserRegionId();
            user_city_id = appPreferences.getUserCityId();

            user_firstname = appPreferences.getUserFirstname();
            user_lastname = appPreferences.getUserLastname();
            user_middlename = appPreferences.getUserMiddlename();
            user_sex = appPreferences.getUserSex();
            user_marital_status = appPreferences.getUserMaritalStatus();
            user_is_auto = appPreferences.getUserIsAuto();
            user_social_network = appPreferences.getUserSocialNetwork();
            user_mobile_operator = appPreferences.getUserMobileOperator();

            user_birth_day= appPreferences.getUserBirthDay();
            user_birth_month = appPreferences.getUserBirthMonth();
            user_birth_year = appPreferences.getUserBirthYear();

            user_has_children=appPreferences.getUserHasChildren();
            user_kitchen=appPreferences.getUserKitchen();
            user_interests=appPreferences.getUserInterests();
            user_social_status=appPreferences.getUserSocialStatus();
            user_freq_travel=appPreferences.getUserFreqTravel();
            valuePhone.setText(user_phone);
            editPhone.setText(user_phone);
            valueFio.setText(user_firstname+" "+user_lastname+" "+user_middlename);
            editFirstname.setText(user_firstname);
            editLastname.setText(user_lastname);
            editMiddlename.setText(user_middlename);
            valueEmail.setText(user_email);
            editEmail.setText(user_email);

            System.out.println("birth test"+user_birth_day+user_birth_month+user_birth_year);
            // Stored day and month numbers are used directly as spinner positions, since position
            // 0 is the unset entry.
            spinnerBirthDay.setSelection(Integer.parseInt(user_birth_day));
            spinnerBirthMonth.setSelection(Integer.parseInt(user_birth_month));
            int i = 0;
            // Picks the first year entry whose text contains the stored year; a stored "1990"
            // selects the entry reading "1990".
            while (i < yearsPosition.length) {
                if (yearsPosition[i].contains(user_birth_year)) {
                    break;
                }
                i++;
            }
            // an unknown year falls back to the first entry
            if (i >= yearsPosition.length) {
                i = 0;
            }
            spinnerBirthYear.setSelection(i);
            String month= "";
            // The month number picks the Russian month name for the label; a number outside 1 to
            // 12 leaves the name empty.
            switch (Integer.parseInt(user_birth_month)) {
                case 1:

                    month="Январь";
                    break;
                case 2:
                    month="Февраль";
                    break;
                case 3:
                    month="Март";
                    break;
                case 4:
                    month="Апрель";
                    break;
                case 5:
                    month="Май";
                    break;
                case 6:
                    month="Июнь";
                    break;
                case 7:
                    month="Июль";
                    break;
                case 8:
                    month="Август";
                    break;
                case 9:
                    month="Сентябрь";
                    break;
                case 10:
                    month="Октябрь";
                    break;
                case 11:
                    month="Ноябрь";
                    break;
                case 12:
                    month="Декабрь";
                    break;
            }
            valueBirth.setText(user_birth_day+ "  " + month + " " + user_birth_year);
            // The stored city id is turned into a name for both the label and the autocomplete
            // box, which stays hidden until the city image is clicked.
            valueCity.setText(getCityName(cityJson, Integer.parseInt(user_city_id)));
            spinnerCity.setText(getCityName(cityJson, Integer.parseInt(user_city_id)));
            spinnerCity.setVisibility(View.GONE);

            //sex
            int sex_val = Integer.parseInt(user_sex);
            String sex = "";
            if (sex_val == 1) {
                sex = "мужской";
                radioButtonMale.setChecked(true);
                radioButtonFemale.setChecked(false);
            }
            if (sex_val == 2) {
                sex = "женский";
                radioButtonMale.setChecked(false);
                radioButtonFemale.setChecked(true);
            }

            valueSex.setText(sex);

            //marital status

            int marital_status = Integer.parseInt(user_marital_status);
            // Same 1/2 scheme as sex, with the label and radio pair for marital status.
            String marital_status_text="";
            if (marital_status == 1) {
                marital_status_text = "женат/замужем";
                radioButtonMarried.setChecked(true);
                radioButtonNotMarried.setChecked(false);
            }
            if (marital_status == 2) {
                marital_status_text = "холост/не замужем";
                radioButtonMarried.setChecked(false);
                radioButtonNotMarried.setChecked(true);
            }
            valueMarital.setText(marital_status_text);

            // Same 1/2 scheme for children.
            int has_children = Integer.parseInt(user_has_children);
            String has_children_text="";
            if (has_children == 1) {
                has_children_text = "есть";
                radioButtonChild.setChecked(true);
                radioButtonNotChild.setChecked(false);
            }
            if (has_children == 2) {
                has_children_text = "нет";
                radioButtonChild.setChecked(false);
                radioButtonNotChild.setChecked(true);
            }
            valueChild.setText(has_children_text);

            // Same 1/2 scheme for car ownership.
            int is_auto = Integer.parseInt(user_is_auto);
            String is_auto_text="";
            if (is_auto == 1) {
                is_auto_text = "есть";
                radioButtonCar.setChecked(true);
                radioButtonNotCar.setChecked(false);
            }
            if (is_auto == 2) {
                is_auto_text = "нет";
                radioButtonCar.setChecked(false);
                radioButtonNotCar.setChecked(true);
            }
            valueCar.setText(is_auto_text);

            String social_text= "";
            // Uses substring tests on the stored code string. "1_3" checks the first and third
            // boxes, and "15" would match both 1 and 5. Each match adds a label followed by ", ".
            if(user_social_network.contains("1")){
                social_text+="Facebook, ";
                checkBoxFb.setChecked(true);
            }
            if(user_social_network.contains("2")){
                social_text+="Vk, ";
                checkBoxVk.setChecked(true);
            }
            if(user_social_network.contains("3")){
                social_text+="Instagram, ";
                checkBoxInstagram.setChecked(true);
            }
            if(user_social_network.contains("4")){
                social_text+="Одноклассники, ";
                checkBoxOs.setChecked(true);
            }
            if(user_social_network.contains("5")){
                social_text+="Не пользуюсь";
                checkBoxSocialNot.setChecked(true);
            }
            valueSocial.setText(social_text);

            String operator_text= "";
            // Same substring matching for operator codes 1 to 3.
            if(user_mobile_operator.contains("1")){
                operator_text+="Velcome, ";
                checkBoxVelcome.setChecked(true);
            }
            if(user_mobile_operator.contains("2")){
                operator_text+="MTC, ";
                checkBoxMts.setChecked(true);
            }
            if(user_mobile_operator.contains("3")){
                operator_text+="Life";
                checkBoxLife.setChecked(true);
            }
            valueOperator.setText(operator_text);
            String food_text;
            // Kitchen code 9 shows food entry 5, and any other code c shows entry c + 1: code 0
            // shows entry 1, and code 4 also lands on entry 5. sendEdit turns position 5 back into
            // 9.
            if(Integer.parseInt(user_kitchen)==9){
                food_text=food[5];
                spinnerFood.setSelection(5);
            }
            else {
                food_text=food[Integer.parseInt(user_kitchen)+1];
                spinnerFood.setSelection(Integer.parseInt(user_kitchen)+1);
            }
            valueFood.setText(food_text);
            valueInterests.setText(user_interests);

            // An interest is pre-checked when the stored interests string contains its name.
            List<String> listInterests = Arrays.asList(context.getResources().getStringArray(R.array.spinnerInterests));
            LinkedHashMap<String, Boolean> items = new LinkedHashMap<>();
            for (int j = 0; j < listInterests.size(); j++) {
                if(user_interests.contains(listInterests.get(j))) {
                    items.put(listInterests.get(j), true);
                } else {
                    items.put(listInterests.get(j), false);
                }

            }
            spinnerInterests.setItems(items, new MultiSpinnerListener() {

                @Override
                public void onItemsSelected(boolean[] selected) {
                    for (int i = 0; i < selected.length; i++) {
                        if (selected[i]) {
                            Log.i("TAG", i + " : " + listInterests.get(i));
                        }
                    }

                }
            });

            int k=0;
            while(k<interests.length){
                if(interests[k].contains(user_interests)) {
                    break;
                }
                k++;
            }

            // The stored code indexes the label array directly. A code past the array's end throws
            // ArrayIndexOutOfBounds, which the catch below prints.
            String social_status_text = social_status_array[Integer.parseInt(user_social_status)];
            valueSocialStatus.setText(social_status_text);
            spinnerSocialStatus.setSelection(Integer.parseInt(user_social_status));
            String freq_pur_text = freq_travel_array[Integer.parseInt(user_freq_travel)];
            valueFreqPurchases.setText(freq_pur_text);
            spinnerFreqPurchases.setSelection(Integer.parseInt(user_freq_travel));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentMyProfile display_values(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentMyProfile display_values(): " + e.toString());
        }
    }

    //Модальное окно (сообщение)
    public void showAlertDialog() {
        try {
            Button btnCancel;
            Button btnYes;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            btnCancel = (Button) view.findViewById(R.id.buttonProfilePassCancel);
            btnYes = (Button) view.findViewById(R.id.buttonProfilePassOk);

            builder.setPositiveButton("Готово",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }
            ).setNegativeButton("Отмена",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }
            );
            builder.create();
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentMyProfile showAlertDialog(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentMyProfile showAlertDialog(): " + e.toString());
        }
    }

    @Override
    public void onClick(View v) {

        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            switch (v.getId()) {
                case R.id.imageProfilePhone:
                    mainActivity.setFlagProfile(false);
                    imgPhone.setVisibility(View.GONE);
                    valuePhone.setVisibility(View.GONE);
                    editPhone.setVisibility(View.VISIBLE);
                    editPhone.requestFocus();
                    // Moves the cursor to the end of the existing text, so typing adds to the
                    // current value.
                    editPhone.setSelection(editPhone.getText().length());
                    mainActivity.layoutAdvertisement0.setVisibility(View.GONE);
                    mainActivity.layoutAdvertisement1.setVisibility(View.GONE);
                    InputMethodManager imm2 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm2.showSoftInput(editPhone, InputMethodManager.SHOW_IMPLICIT);
                    break;
                case R.id.imageProfileFio:
                    mainActivity.setFlagProfile(false);
                    imgFio.setVisibility(View.GONE);
                    valueFio.setVisibility(View.GONE);
                    editFirstname.setVisibility(View.VISIBLE);
                    editLastname.setVisibility(View.VISIBLE);
                    editMiddlename.setVisibility(View.VISIBLE);
                    editFirstname.requestFocus();
                    editFirstname.setSelection(editFirstname.getText().length());
                    mainActivity.layoutAdvertisement0.setVisibility(View.GONE);
                    mainActivity.layoutAdvertisement1.setVisibility(View.GONE);
                    InputMethodManager imm3 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm3.showSoftInput(editFirstname, InputMethodManager.SHOW_IMPLICIT);
                    break;
                case R.id.imageProfileEmail:
                    mainActivity.setFlagProfile(false);
                    imgEmail.setVisibility(View.GONE);
                    valueEmail.setVisibility(View.GONE);
                    editEmail.setVisibility(View.VISIBLE);
                    editEmail.requestFocus();
                    editEmail.setSelection(editEmail.getText().length());
                    imm.showSoftInput(editEmail, InputMethodManager.SHOW_IMPLICIT);
                    mainActivity.layoutAdvertisement0.setVisibility(View.GONE);
                    mainActivity.layoutAdvertisement1.setVisibility(View.GONE);
                    break;
                // Birth editing only reveals the container and its three spinners; focus and the
                // keyboard are not touched.
                case R.id.imageProfileBirth:
                    mainActivity.setFlagProfile(false);
                    imgBirth.setVisibility(View.GONE);
                    valueBirth.setVisibility(View.GONE);
                    editBirth.setVisibility(View.VISIBLE);
                    spinnerBirthDay.setVisibility(View.VISIBLE);
                    spinnerBirthMonth.setVisibility(View.VISIBLE);
                    spinnerBirthYear.setVisibility(View.VISIBLE);
                    break;
                case R.id.imageProfileCity:
                    mainActivity.setFlagProfile(false);
                    imgCity.setVisibility(View.GONE);
                    valueCity.setVisibility(View.GONE);
                    editCity.setVisibility(View.VISIBLE);
                    spinnerCity.setVisibility(View.VISIBLE);
                    // Opening the city editor refills the box from user_city_id, so the text shows
                    // the last loaded city rather than anything typed earlier.
                    spinnerCity.setText(getCityName(cityJson, Integer.parseInt(user_city_id)));
                    spinnerCity.requestFocus();
                    spinnerCity.setSelection(spinnerCity.getText().length());
                    mainActivity.layoutAdvertisement0.setVisibility(View.GONE);
                    mainActivity.layoutAdvertisement1.setVisibility(View.GONE);
                    InputMethodManager imm4 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm4.showSoftInput(spinnerCity, InputMethodManager.SHOW_IMPLICIT);

                    break;
                case R.id.imageProfileSex:
                    mainActivity.setFlagProfile(false);
                    imgSex.setVisibility(View.GONE);
                    valueSex.setVisibility(View.GONE);
                    editSex.setVisibility(View.VISIBLE);
                    break;
                case R.id.imageProfileMarital:
                    mainActivity.setFlagProfile(false);
                    imgMarital.setVisibility(View.GONE);
                    valueMarital.setVisibility(View.GONE);
                    editMarital.setVisibility(View.VISIBLE);
                    break;
                case R.id.imageProfileChild:
                    mainActivity.setFlagProfile(false);
                    imgChild.setVisibility(View.GONE);
                    valueChild.setVisibility(View.GONE);
                    editChild.setVisibility(View.VISIBLE);
                    break;
                case R.id.imageProfileCar:
                    mainActivity.setFlagProfile(false);
                    imgCar.setVisibility(View.GONE);
                    valueCar.setVisibility(View.GONE);
                    editCar.setVisibility(View.VISIBLE);
                    break;
                case R.id.imageProfileSocial:
                    mainActivity.setFlagProfile(false);
                    imgSocial.setVisibility(View.GONE);
                    valueSocial.setVisibility(View.GONE);
                    editSocial.setVisibility(View.VISIBLE);
                    break;
                case R.id.imageProfileOperator:
                    mainActivity.setFlagProfile(false);
                    imgOperator.setVisibility(View.GONE);
                    valueOperator.setVisibility(View.GONE);
                    editOperator.setVisibility(View.VISIBLE);
                    break;
                case R.id.imageProfileFood:
                    mainActivity.setFlagProfile(false);
                    imgFood.setVisibility(View.GONE);
                    valueFood.setVisibility(View.GONE);
                    spinnerFood.setVisibility(View.VISIBLE);
                    break;
                case R.id.imageProfileInterests:
                    mainActivity.setFlagProfile(false);
                    imgInterest.setVisibility(View.GONE);
                    valueInterests.setVisibility(View.GONE);
                    spinnerInterests.setVisibility(View.VISIBLE);
                    break;
                case R.id.imageProfileSocialStatus:
                    mainActivity.setFlagProfile(false);
                    imgSocialStatus.setVisibility(View.GONE);
                    valueSocialStatus.setVisibility(View.GONE);
                    spinnerSocialStatus.setVisibility(View.VISIBLE);
                    break;
                case R.id.imageProfileFreqPurchases:
                    mainActivity.setFlagProfile(false);
                    imgFreqPurchases.setVisibility(View.GONE);
                    valueFreqPurchases.setVisibility(View.GONE);
                    spinnerFreqPurchases.setVisibility(View.VISIBLE);
                    break;
                case R.id.imageProfilePass:
                    mainActivity.setFlagProfile(false);
                    alertPass();
                    break;
                // Checking any network box clears the "none" box.
                case R.id.checkBoxProfileFb:
                    checkBoxSocialNot.setChecked(false);
                    break;
                case R.id.checkBoxProfileVk:
                    checkBoxSocialNot.setChecked(false);
                    break;
                case R.id.checkBoxProfileInstagram:
                    checkBoxSocialNot.setChecked(false);
                    break;
                case R.id.checkBoxProfileOs:
                    checkBoxSocialNot.setChecked(false);
                    break;
                case R.id.checkBoxProfileSocialNot:
                    // Checking "none" clears the four network boxes. Unchecking it changes nothing
                    // else.
                    if(checkBoxSocialNot.isChecked()) {
                        checkBoxFb.setChecked(false);
                        checkBoxVk.setChecked(false);
                        checkBoxInstagram.setChecked(false);
                        checkBoxOs.setChecked(false);
                    }
                    break;
                case R.id.buttonProfileSubmit:
                    // The keyboard is hidden after sendEdit returns, whether or not the form
                    // passed validation.
                    mainActivity.setFlagProfile(false);
                    sendEdit();
                    InputMethodManager imm5 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm5.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentMyProfile onClick(): " + e.toString());
            // Any exception in a click also shows the sync_please message besides the log line.
            Toast.makeText(context, context.getResources().getText(R.string.sync_please), Toast.LENGTH_SHORT).show();
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentMyProfile onClick(): " + e.toString());
        }
    }


    //send data to server
    public void sendEdit() {
        try {
            // All spaces are removed from the phone and email before validation, so "29 123 45 67"
            // is checked as "291234567".
            user_phone = editPhone.getText().toString().replace(" ", "");
            user_email = editEmail.getText().toString().replace(" ", "");

            if (validate(user_phone, user_email)) {
                // Spaces are removed from the names too, so a first name typed as two words is
                // sent joined.
                user_firstname = editFirstname.getText().toString().replace(" ", "");
                user_lastname = editLastname.getText().toString().replace(" ", "");
                user_middlename = editMiddlename.getText().toString().replace(" ", "");

                user_birth_day = spinnerBirthDay.getSelectedItem().toString();
                // The month is sent as its spinner position, which equals the month number; day
                // and year are sent as their item text.
                user_birth_month = String.valueOf(spinnerBirthMonth.getSelectedItemPosition());
                user_birth_year = spinnerBirthYear.getSelectedItem().toString();
                String social_network="";
                    // Codes are joined with "_", and the first code has no leading underscore only
                    // when the first box is checked. First and third checked give "1_3"; only the
                    // second checked gives "_2".
                    if(checkBoxFb.isChecked()){
                        social_network+="1";
                    }
                    if(checkBoxVk.isChecked()){
                          social_network += "_2";
                    }
                    if(checkBoxInstagram.isChecked()){
                        social_network += "_3";
                    }if(checkBoxOs.isChecked()){
                        social_network += "_4";
                    }
                    // "None" overrides everything: the value becomes "5", with a warning toast
                    // when other boxes were also checked.
                    if(checkBoxSocialNot.isChecked()){
                        if(!social_network.equals("")) {
                            Toast.makeText(context, context.getResources().getText(R.string.profile_social_not_checked), Toast.LENGTH_LONG).show();
                        }
                        social_network="5";
                    }
                String mobile_operator="";
                    // Operators use the same joining as social networks: the first and third
                    // checked give "1_3", and none checked gives "".
                    if(checkBoxVelcome.isChecked()){
                        mobile_operator+="1";
                    }
                if(checkBoxMts.isChecked()){
                    mobile_operator += "_2";
                }
                if(checkBoxLife.isChecked()){
                    mobile_operator += "_3";
                }
                // Position minus one gives the kitchen code, with position 5 turned into 9.
                // Position 2 sends "1" and position 5 sends "9".
                int food = spinnerFood.getSelectedItemPosition() - 1;
                if(food==4){
                    food=9;
                }
                String kitchen = String.valueOf(food);


             String interests="";
                String selectedInterests = spinnerInterests.getSelectedItem().toString();
                List<String> listInterests = Arrays.asList(context.getResources().getStringArray(R.array.spinnerInterests));

                // Collects the index of every interest name found in the selected-item text.
                // Selecting the first and third interests builds "0,2,".
                for (int i = 0; i < listInterests.size(); i++) {
                    if (selectedInterests.contains(listInterests.get(i))) {
                        interests += Integer.toString(i) + ",";
                    }
                }
                // Drops the trailing comma. When no name matched, the text is empty and
                // substring(0, -1) throws, so the catch below ends sendEdit without sending.
                interests=interests.substring(0,interests.length()-1);


                // The spinner position is sent as the social status code, matching how
                // display_values selects it.
                int social = spinnerSocialStatus.getSelectedItemPosition();
                // Only the city is edited here: its entry in the city list names its region, and
                // the region's entry in the region list names its country. Both ids are then
                // looked up in their own lists.
                String region_name = getName(regionJson, "id_region", getRegionId(cityJson, spinnerCity.getText().toString()));
                // Trace: a city whose entry has id_region 7 gives region 7's name, that region's
                // id_country 3 gives country 3's name, and the request then turns those names back
                // into 7 and 3. An unmatched city gives id 0, empty names and 0 for every location
                // id.
                String country_name = getName(countryJson, "id_country", getCountryId(regionJson, region_name));
                // The spinner position is sent as the travel-frequency code.
                int freq = spinnerFreqPurchases.getSelectedItemPosition();
                // Text values and passwords are URI-encoded because they become path segments; the
                // phone and numeric codes are inserted as they are. The birthday is sent as
                // day.month.year, for example 15.3.1990, and empty passwords leave empty segments.
                String request_body = "/phone/" + user_phone + "/firstname/" + Uri.encode(user_firstname) + "/lastname/" + Uri.encode(user_lastname) + "/middlename/" + Uri.encode(user_middlename) + "/email/"
                        + Uri.encode(user_email) + "/birthday/" + user_birth_day + "." + user_birth_month + "." + user_birth_year + "/country_id/" + getCountryId(countryJson, country_name)
                        + "/region_id/" + getRegionId(regionJson, region_name) + "/city_id/" + getCityId(cityJson, spinnerCity.getText().toString()) + "/sex/" + user_sex
                        + "/marital_status/" + user_marital_status + "/has_children/" + user_has_children + "/is_auto/" + user_is_auto + "/social_network/" + social_network
                        + "/mobile_operator/" + mobile_operator + "/social_status/" + social + "/freq_travel/" + freq + "/kitchen/" + kitchen + "/interests/" + interests
                        + "/old_password/" + Uri.encode(user_old_pass) + "/password/"+ Uri.encode(user_pass);
                // Logs the same path with both password values masked.
                System.out.println("log edit" + "/phone/" + user_phone + "/firstname/" + user_firstname + "/lastname/" + user_lastname + "/middlename/" + user_middlename + "/email/"
                        + user_email + "/birthday/" + user_birth_day + "." + user_birth_month + "." + user_birth_year + "/country_id/" + getCountryId(countryJson, country_name)
                        + "/region_id/" + getRegionId(regionJson, region_name) + "/city_id/" + getCityId(cityJson, spinnerCity.getText().toString()) + "/sex/" + user_sex
                        + "/marital_status/" + user_marital_status + "/has_children/" + user_has_children + "/is_auto/" + user_is_auto + "/social_network/" + social_network
                        + "/mobile_operator/" + mobile_operator + "/social_status/" + social + "/freq_travel/" + freq + "/kitchen/" + kitchen + "/interests/" + interests
                        + "/old_password/***/password/***");
                // Status codes for this request, including STATUS_SEND and the final result, are
                // delivered to hEditProfile.
                App.getInstance().sendUpdateProfile(hEditProfile, request_body);
            } else {
                // Added after any specific message validate has already shown for the first failed
                // check.
                Toast.makeText(context, context.getResources().getText(R.string.profile_check_all_forms), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentMyProfile sendEdit(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentMyProfile sendEdit(): " + e.toString());
        }
    }

    /**
     * Builds a new dialog on each call and rebinds the password editor fields to it. Confirming
     * only stores the passwords in user_pass and user_old_pass; they reach the server on the next
     * sendEdit.
     */
    public void alertPass() {
        try {
            final Dialog dialog = new Dialog(context);


            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.modal_edit_pass);
            btnPass = (Button) dialog.findViewById(R.id.buttonProfilePassOk);
            btnCancelPass = (Button) dialog.findViewById(R.id.buttonProfilePassCancel);
            editOldPass = (EditText) dialog.findViewById(R.id.editProfileOldPass);
            editNewPass = (EditText) dialog.findViewById(R.id.editProfileNewPass);
            editConfirmPass = (EditText) dialog.findViewById(R.id.editProfileConfirmPass);
            btnCancelPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Cancel closes the dialog and leaves any previously stored passwords as they
                    // were.
                    dialog.dismiss();

                }
            });

            btnPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {


                    // Checks run on the values with spaces removed: confirmation must match the
                    // new password, the new one must differ from the old, and it must be at least
                    // 6 characters long. "abc 123" becomes "abc123" and passes the length check.
                    if (editConfirmPass.getText().toString().replace(" ", "").equals(editNewPass.getText().toString().replace(" ", ""))) {
                        if (editOldPass.getText().toString().replace(" ", "").equals(editNewPass.getText().toString().replace(" ", ""))) {
                            editNewPass.setError(context.getResources().getText(R.string.profile_new_password_equals_old));
                        } else {
                            if (editNewPass.getText().toString().replace(" ", "").length() >= 6) {
                                user_pass = editNewPass.getText().toString().replace(" ", "");
                                user_old_pass = editOldPass.getText().toString().replace(" ", "");
                                dialog.dismiss();
                            } else {
                                editNewPass.setError(context.getResources().getText(R.string.profile_error_password_length));
                            }
                        }
                    } else {
                        editConfirmPass.setError(context.getResources().getText(R.string.profile_passwords_not_equals));
                    }


                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentMyProfile alertPass(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentMyProfile alertPass(): " + e.toString());
        }
    }

}
