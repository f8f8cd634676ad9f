/*
 * Shows the login screen, checks the phone and password fields, and passes them to App.sendLogin
 * together with the Handler h. That handler later receives status codes from RequestTaskLoginHttps
 * and either opens MainActivity or shows a toast. onCreate must run first, because it binds the
 * widgets, the bottom sheet and its slide callback, the handler and the text watcher that onClick
 * and the callbacks read. Two floating buttons open and close the bottom sheet, and their size
 * follows the sheet's slide. Pressing back on this screen ends the whole process instead of
 * returning to an earlier screen.
 */
package by.pritetro.admin.client.views.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.requests.https.RequestTaskLoginHttps;
import by.pritetro.admin.client.presenter.App;

import java.util.regex.Pattern;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * textLogin holds the phone and textPassword the password; the watcher, validateLogin and
     * onClick all read them directly.
     */
    public EditText textLogin, textPassword;
    public Button buttonLogin;
    /**
     * textKey is scaled together with fab while the bottom sheet slides.
     */
    public TextView buttonRegistration, textKey;
    public Context context;
    /**
     * Created in onCreate and passed to App.sendLogin on each login click, so replies from the
     * request arrive at handleMessage below.
     */
    public Handler h;
    private ProgressBar progressBar;
    private int widthLogo = 1;
    private ImageView imageView1;

    /**
     * fab sets this to expanded and fab2 sets it to collapsed; its slide callback resizes both
     * buttons.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    public final Pattern CODE_PATTERN = Pattern.compile("([0-9]{0,3})|([0-9]{2} )+|([0-9]{3} [0-9]{0,2})+");

    /*
    * Show login activity
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Error or Exception during setup is printed and swallowed, so a failure part way
        // through leaves the fields assigned after it unset while the screen stays open.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);
            // Application context, handed to App.setContext before each login request in onClick.
            context = App.getAppContext();
            imageView1 = (ImageView) findViewById(R.id.imageView1);
            widthLogo = imageView1.getWidth();
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            textLogin = (EditText) findViewById(R.id.textLogin);
            textPassword = (EditText) findViewById(R.id.textPassword);
            buttonLogin = (Button) findViewById(R.id.buttonLogin);
            buttonRegistration = (TextView) findViewById(R.id.buttonRegistration);

            // Each field shows its icon only while it is empty and drops it once it holds text, so
            // the icon acts like a hint; the login watcher repeats this check on every edit.
            if (textLogin.getText().toString().length() > 0) {
                textLogin.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                textLogin.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_img, 0, 0, 0);
            }

            if (textPassword.getText().toString().length() > 0) {
                textPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                textPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pass_img, 0, 0, 0);
            }

            //Get reference of widgets from XML layout
            final View fab2 = findViewById(R.id.fab2);
            final View fab = findViewById(R.id.fab);

            //Click listeners for fab FloatingActionButtons
            fab.setOnClickListener(this);
            // Both floating buttons share onClick with the login and registration buttons, which
            // tells them apart by view id.
            fab2.setOnClickListener(this);

            //bottom sheet behavior
            bottomSheetBehavior = BottomSheetBehavior.from((LinearLayout) findViewById(R.id.bottom_sheet));

            //Buttons.
            buttonLogin.setOnClickListener(this);
            buttonRegistration.setOnClickListener(this);

            textKey = (TextView) findViewById(R.id.textKey);

            //Bottom Sheet callback, gets triggered whenever the sheet slides
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {

                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    // slideOffset runs from 0 when collapsed to 1 when fully expanded, so textKey
                    // and fab shrink as the sheet opens: at 0.25 they are drawn at 0.75 scale, and
                    // at 1 they are drawn at zero size; setDuration(0) applies each scale at once.
                    try {
                        //Used to scale the key text and the fab
                        textKey.animate().scaleX(1 - slideOffset).scaleY(1 - slideOffset).
                                setDuration(0).start();
                        textKey.setVisibility(View.VISIBLE);

                        System.out.println("slideoffset " + slideOffset);
                        fab.animate().scaleX(1 - slideOffset).scaleY(1 - slideOffset).
                                setDuration(0).start();
                        // Above 0.99 the sheet counts as open and the collapse button fab2
                        // replaces fab; any lower offset shows fab again, so exactly one of the
                        // two is visible after each slide event.
                        if(slideOffset > 0.99) {
                            fab.setVisibility(View.GONE);
                            fab2.setVisibility(View.VISIBLE);
                        } else {
                            fab2.setVisibility(View.GONE);
                            fab.setVisibility(View.VISIBLE);
                        }

                        //hide the keyboard while the sheet is mostly collapsed
                        if(slideOffset < 0.6) {
                            try {
                                InputMethodManager inputManager = (InputMethodManager)
                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                                // getCurrentFocus returns null when no view has focus; the
                                // resulting exception is absorbed by the empty catch and the
                                // keyboard is left as it was.
                                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            } catch (Exception e) { };
                        }
                    } catch (Error Error) {
                        Error.printStackTrace();
                        System.out.println("KeyCardExpError LoginActivity onCreate() bottomSheetBehavior(CallBack) onSlide: " + Error.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExp LoginActivity onCreate() bottomSheetBehavior(CallBack) onSlide: " + e.toString());
                    }
                }
            });

            // event's handler
            h = new Handler() {
                // A Handler built without a Looper binds to the thread that ran onCreate, the main
                // thread, so this method may change views directly. Every message hides the
                // progress bar before the switch.
                public void handleMessage(Message msg) {
                    progressBar.setVisibility(View.INVISIBLE);
                    switch (msg.what) {
                        // On success the back-without-send flag in App is cleared, MainActivity is
                        // opened as a new task with the activities above it cleared, and this
                        // screen finishes, so back cannot return to the login form.
                        case RequestTaskLoginHttps.STATUS_OK:
                            try {
                                progressBar.setVisibility(View.INVISIBLE);
                                App.getInstance().setBackWithoutSend(false);
                                Intent intent = new Intent(LoginActivity.this, by.pritetro.admin.client.views.activities.MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } catch (Error Error) {
                                Error.printStackTrace();
                                System.out.println("KeyCardExpError LoginActivity onCreate() RequestTaskLoginHttps.STATUS_OK: " + Error.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("KeyCardExp LoginActivity onCreate() RequestTaskLoginHttps.STATUS_OK: " + e.toString());
                            }
                            break;
                        case RequestTaskLoginHttps.STATUS_USER_NOT_FOUND:
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(LoginActivity.this, getResources().getText(R.string.status_user_not_found), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskLoginHttps.STATUS_PLATFORM_NOT_SUPPORTED:
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(LoginActivity.this, getResources().getText(R.string.status_platform_not_supported), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskLoginHttps.STATUS_PASSWORD_NOT_CORRECT:
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(LoginActivity.this, getResources().getText(R.string.status_password_not_correct), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskLoginHttps.STATUS_USER_NOT_ACTIVATED:
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(LoginActivity.this, getResources().getText(R.string.status_user_not_activated), Toast.LENGTH_LONG).show();
                            break;
                        // STATUS_SEND marks a request in flight and is the only code that shows
                        // the progress bar, so the bar stays up from this message until the next
                        // status arrives.
                        case RequestTaskLoginHttps.STATUS_SEND:
                            progressBar.setVisibility(View.VISIBLE);
                            break;
                        case RequestTaskLoginHttps.STATUS_NOT_CONNECTION:
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(LoginActivity.this, getResources().getText(R.string.status_not_connection), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskLoginHttps.STATUS_SERVER_ERROR:
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(LoginActivity.this, getResources().getText(R.string.status_server_error), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskLoginHttps.STATUS_TIMEOUT:
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(LoginActivity.this, getResources().getText(R.string.status_timeout), Toast.LENGTH_LONG).show();
                            break;
                        // This status shows the text held in the static
                        // RequestTaskLoginHttps.text_error instead of a string resource.
                        case RequestTaskLoginHttps.STATUS_TEXT_ERROR:
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(LoginActivity.this, RequestTaskLoginHttps.text_error, Toast.LENGTH_LONG).show();
                            break;
                        // Unknown codes fall back to the same text_error message; the code itself
                        // is logged only when App.debug is set.
                        default:
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(LoginActivity.this, RequestTaskLoginHttps.text_error, Toast.LENGTH_LONG).show();
                            if (App.debug) {
                                Log.w("LOG_TAG", "handleMessage: " + msg.what);
                            }
                            break;
                    }
                }
            };

            // assign event
            textLogin.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                // Runs after each edit of the login field, keeping the login icon in step with
                // whether the field is empty and moving focus to the password field once the login
                // is long enough.
                @Override public void afterTextChanged(Editable s) {
                    try {

                        if (textLogin.getText().toString().length() > 0) {
                            textLogin.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        } else {
                            textLogin.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_img, 0, 0, 0);
                        }
                        if (s.length() > 0) {
                            textPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        } else {
                            textPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pass_img, 0, 0, 0);
                        }
                        // The check runs on every edit, so focus is moved to the password field
                        // each time the login is 18 characters or longer, not only when it first
                        // reaches 18.
                        if (s.length() >= 18) {
                            textPassword.requestFocus();
                        }
                    } catch (Error Error) {
                        Error.printStackTrace();
                        System.out.println("KeyCardExpError LoginActivity onCreate() addTextChangedListener afterTextChanged(): " + Error.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExp LoginActivity onCreate() addTextChangedListener afterTextChanged(): " + e.toString());
                    }
                }

                private String keepNumbersOnly(CharSequence s) {
                    return s.toString().replaceAll("[^0-9]", "");
                }

                private String formatNumbersAsCode(CharSequence s) {
                    String formated = "";
                    try {
                        int groupDigitCount = 0;
                        for (int i=0; i<s.length(); i++) {
                            formated += s.charAt(i);
                            groupDigitCount++;
                            formated += s.charAt(i);
                            groupDigitCount++;
                            if (i > 5) {
                                if (groupDigitCount == 4) {
                                    formated += " ";
                                    groupDigitCount = 0;
                                }
                            } else {
                                if (groupDigitCount == 3) {
                                    formated += " ";
                                    groupDigitCount = 0;
                                }
                            }
                        }
                    } catch (Error Error) {
                        Error.printStackTrace();
                        System.out.println("KeyCardExpError LoginActivity onCreate() addTextChangedListener formatNumbersAsCode(): " + Error.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExp LoginActivity onCreate() addTextChangedListener formatNumbersAsCode(): " + e.toString());
                    }
                    return formated;
                }
            });
        } catch (Error Error) {
            Error.printStackTrace();
            System.out.println("KeyCardExpError LoginActivity onCreate(): " + Error.toString());
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp LoginActivity onCreate(): " + e.toString());
        }
    }

    /**
     * Handles clicks from buttonLogin, buttonRegistration, fab and fab2 by view id; any other id
     * falls through the switch and nothing happens.
     */
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.buttonLogin:
                    try {
                        // Nothing is sent unless validateLogin passes; on failure it has already
                        // shown a toast for the first check that failed.
                        if (validateLogin()) {
                            App.getInstance().setContext(context);
                            // App is prepared in this order: context set, previous session
                            // cleared, then the request started with h as the reply target, so
                            // status codes come back to handleMessage.
                            App.getInstance().logoutClear();
                            // Spaces are removed before sending, so "12 34 56" goes out as
                            // "123456", while validateLogin counted the field with its spaces.
                            String login = textLogin.getText().toString().replaceAll(" ", "");
                            App.getInstance().sendLogin(h, login, textPassword.getText().toString());
                            App.log("sendLogin: " + login);
                        }
                    } catch (Error Error) {
                        Error.printStackTrace();
                        System.out.println("KeyCardExpError LoginActivity onCLick() case R.id.buttonLogin: " + Error.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExp LoginActivity onClick() case R.id.buttonLogin: " + e.toString());
                    }
                    break;
                // fab opens the bottom sheet and fab2 closes it; the slide callback then swaps
                // which of the two buttons is visible.
                case R.id.fab:
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    break;
                case R.id.fab2:
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    break;
                // Registration replaces this screen: it is finished right after the new activity
                // starts, so back from registration does not land here.
                case R.id.buttonRegistration:
                    Intent intent = new Intent(this, RegistrationActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        } catch (Error Error) {
            Error.printStackTrace();
            System.out.println("KeyCardExpError LoginActivity onClick(): " + Error.toString());
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp LoginActivity onClick(): " + e.toString());
        }
    }

// On facebook click, show facebook page
    public void onClickFacebook(View view) {
        // Takes the View argument used by layout onClick attributes and opens a fixed web page
        // through ACTION_VIEW; if no app can handle it, the exception is caught and printed.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplecompany"));
            startActivity(intent);
        } catch (Error Error) {
            Error.printStackTrace();
            System.out.println("KeyCardExpError LoginActivity onClickFacebook(): " + Error.toString());
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp LoginActivity onClickFacebook(): " + e.toString());
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: empty
     * login, login shorter than 12 characters, empty password, password shorter than 6. Lengths
     * count raw characters, spaces included, so "123 456 789 01" (14 characters, 11 digits) passes
     * the length check. Any thrown exception also yields false.
     */
    public boolean validateLogin() {  // check errors
        try {
            if (textLogin.getText().toString().compareTo("") == 0) {
                Toast.makeText(this, getResources().getText(R.string.error_valid_enter_phone), Toast.LENGTH_LONG).show();
                return false;
            }
            if (textLogin.length() < 12) {
                Toast.makeText(this, getResources().getText(R.string.error_valid_phone_length), Toast.LENGTH_LONG).show();
                return false;
            }
            if (textPassword.getText().toString().compareTo("") == 0) {
                Toast.makeText(this, getResources().getText(R.string.error_valid_enter_password), Toast.LENGTH_LONG).show();
                return false;
            }
            if (textPassword.length() < 6) {
                Toast.makeText(this, getResources().getText(R.string.error_valid_password_length), Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        } catch (Error Error) {
            Error.printStackTrace();
            System.out.println("KeyCardExpError LoginActivity validateLogin(): " + Error.toString());
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp LoginActivity validateLogin(): " + e.toString());
            return false;
        }
    }

    @Override
    // Exit or close the application
    public void onBackPressed() {
        // Back does not return to a previous screen; it hands control to onExit.
        this.onExit();
    }

    // Exit the application
    public void onExit() {
        // moveTaskToBack(true) sends the whole task to the background before System.exit(0) ends
        // the process.
        try {
            moveTaskToBack(true);
            super.onDestroy();
            System.runFinalizersOnExit(true);
            System.exit(0);
        } catch (Error Error) {
            Error.printStackTrace();
            System.out.println("KeyCardExpError LoginActivity onExit(): " + Error.toString());
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp LoginActivity onExit(): " + e.toString());
        }
    }

    // Create the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

}
