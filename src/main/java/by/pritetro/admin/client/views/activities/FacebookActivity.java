/*
 * Screen that lets the user log into Facebook, shows that account's profile picture and, after a
 * yes/no dialog, sends the picture URL as the new logo. The Graph callback writes the URL into the
 * logo field, which the submit dialog later reads. The send goes through App.sendChangeLogo with
 * hLogoSocial, whose handler reads RequestTaskLogo status codes from msg.what to drive the
 * spinner, show toasts or navigate. A successful send, the toolbar arrow and the back button all
 * end in nextActivity, which reopens MainActivity and finishes this screen.
 */
package by.pritetro.admin.client.views.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.requests.RequestTaskLogo;
import by.pritetro.admin.client.presenter.App;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookActivity extends AppCompatActivity {
    private Context context;
    /**
     * Receives the status messages of the logo send; it is created in onCreate and passed to
     * App.sendChangeLogo.
     */
    private Handler hLogoSocial;
    private MainActivity mainActivity;

    private Toolbar mToolbar;
    private LinearLayout linear_vk;
    private LinearLayout linear_fb;

    /**
     * login_button and loginButton are both looked up from R.id.login_button, so they refer to the
     * same view; the Facebook callbacks are registered through loginButton.
     */
    private Button  login_button;
    private LoginButton loginButton;
    private CircleImageView avatarFacebook;
    private Button buttonFacebookEdit;
    private Button buttonFacebookSubmit;

    /**
     * Created in onCreate and fed by onActivityResult; it routes the result of the login screen to
     * the FacebookCallback registered on loginButton.
     */
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private Profile profile = null;
    /**
     * Picture URL of the logged-in account, set by the Graph callback and read by the submit
     * dialog; until the callback sets it, it is too short to pass the length check there.
     */
    private String logo = "";
    private ProgressBar progressBarFbAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            mainActivity = App.getMainActivityInstance();
            context = App.getAppContext();

            // The no-argument Handler binds to the looper of the thread running onCreate, the main
            // thread, so handleMessage can change views directly. Every branch except STATUS_SEND
            // hides the spinner.
            hLogoSocial = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what){
                        // Success leaves the screen through nextActivity, the same way the back
                        // button does.
                        case RequestTaskLogo.STATUS_OK: // logo saved
                            progressBarFbAvatar.setVisibility(View.INVISIBLE);
                            nextActivity();
                            break;
                        case RequestTaskLogo.STATUS_NOT_CONNECTION: // no connection
                            progressBarFbAvatar.setVisibility(View.INVISIBLE);
                            Toast.makeText(FacebookActivity.this, getResources().getText(R.string.status_not_connection), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskLogo.STATUS_SERVER_ERROR: // server error
                            progressBarFbAvatar.setVisibility(View.INVISIBLE);
                            Toast.makeText(FacebookActivity.this, getResources().getText(R.string.status_server_error), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskLogo.STATUS_TIMEOUT: // timeout
                            progressBarFbAvatar.setVisibility(View.INVISIBLE);
                            Toast.makeText(FacebookActivity.this, getResources().getText(R.string.status_timeout), Toast.LENGTH_LONG).show();
                            break;
                        // On this code App logs out, LoginActivity opens and this screen finishes.
                        case RequestTaskLogo.STATUS_INTERNAL_ERROR: // internal error
                            try {
                                progressBarFbAvatar.setVisibility(View.INVISIBLE);
                                Toast.makeText(FacebookActivity.this, getResources().getText(R.string.status_internal_error), Toast.LENGTH_LONG).show();
                                App.getInstance().logout();
                                startActivity(new Intent(FacebookActivity.this, LoginActivity.class));
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("KeyCardExp FacebookActivity onCreate() RequestTaskLogo.STATUS_INTERNAL_ERROR: " + e.toString());
                            } catch (Error e) {
                                e.printStackTrace();
                                System.out.println("KeyCardExpError FacebookActivity onCreate() RequestTaskLogo.STATUS_INTERNAL_ERROR: " + e.toString());
                            }
                            break;
                        // Sent while the request is running; it only shows the spinner and leaves
                        // the screen as it is.
                        case RequestTaskLogo.STATUS_SEND: // request in progress
                            progressBarFbAvatar.setVisibility(View.VISIBLE);
                            break;
                        // The message text comes from the static RequestTaskLogo.text_error, not
                        // from the Message itself.
                        case RequestTaskLogo.STATUS_TEXT_ERROR: // error with text
                            progressBarFbAvatar.setVisibility(View.INVISIBLE);
                            Toast.makeText(FacebookActivity.this, RequestTaskLogo.text_error, Toast.LENGTH_LONG).show();
                            break;
                        // Any unknown code is shown like a text error, and its value is written
                        // out through App.log.
                        default:
                            progressBarFbAvatar.setVisibility(View.INVISIBLE);
                            Toast.makeText(FacebookActivity.this, RequestTaskLogo.text_error, Toast.LENGTH_LONG).show();
                            App.log("handleMessage: " + msg.what);
                            break;
                    }
                }
            };
            // The handler above touches progressBarFbAvatar only when a message arrives, and by
            // then the field has been filled from the layout below.
            setContentView(R.layout.activity_facebook);

            mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns
            // it here; the navigation arrow then goes through onBackPressed and so through
            // nextActivity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            avatarFacebook = findViewById(R.id.avatarFacebook);
            buttonFacebookEdit = findViewById(R.id.buttonFacebookEdit);
            buttonFacebookSubmit = findViewById(R.id.buttonFacebookSubmit);
            login_button = findViewById(R.id.login_button);
            progressBarFbAvatar = findViewById(R.id.progressBarFbAvatar);

            try {
                // Logging out of Facebook first means each visit starts without a Facebook
                // session, so the picture always comes from the account chosen in this login.
                LoginManager.getInstance().logOut();
                loginButton = findViewById(R.id.login_button);
                // Read permissions requested at login; the fields asked for in the Graph request
                // below, such as email and birthday, depend on them.
                loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));
                callbackManager = CallbackManager.Factory.create();

                // Only onSuccess starts work; onCancel and onError just hide the spinner and log.
                loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        progressBarFbAvatar.setVisibility(View.VISIBLE);
                                // newMeRequest asks the Graph API for the logged-in user with the
                                // token from this login. executeAsync returns at once and
                                // onCompleted runs later, so the spinner hidden right after it
                                // does not wait for the reply.
                                GraphRequest request = GraphRequest.newMeRequest(
                                        loginResult.getAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object, GraphResponse response) {
                                                try {
                                                    Log.d("facebookLoginOk", response.toString());
                                                    // The id is the only field of the reply that is
                                                    // used; it builds the large-size Graph picture URL
                                                    // stored in logo. A missing or non-string id throws
                                                    // into the catch and leaves logo unchanged.
                                                    String id = (String) object.get("id");
                                                    profile = Profile.getCurrentProfile();
                                                    if (id != null) { logo = "https://graph.facebook.com/" + id + "/picture?type=large"; }
                                                    // Picasso and Glide both load the same URL into
                                                    // avatarFacebook, each with app_logo as the
                                                    // placeholder and as the image shown on failure.
                                                    Picasso.get()
                                                            .load(logo)
                                                            .placeholder(R.drawable.app_logo)
                                                            .error(R.drawable.app_logo)
                                                            .into(avatarFacebook);

                                                    Glide.with(context)
                                                            .load(logo)
                                                            .apply(new RequestOptions()
                                                                    .placeholder(R.drawable.app_logo)
                                                                    .error(R.drawable.app_logo))
                                                            .into(avatarFacebook);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    System.out.println("KeyCardExp FacebookActivity onCreate() GraphRequest(CallBack): " + e.toString());
                                                } catch (Error e) {
                                                    e.printStackTrace();
                                                    System.out.println("KeyCardExpError FacebookActivity onCreate() GraphRequest(CallBack): " + e.toString());
                                                }
                                            }
                                        });
                                    // The fields parameter names the profile fields the Graph
                                    // reply carries; onCompleted reads only id.
                                    Bundle parameters = new Bundle();
                                    parameters.putString("fields", "id,name,email,gender,birthday");
                                    request.setParameters(parameters);
                                    request.executeAsync();
                                    progressBarFbAvatar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onCancel() {
                        progressBarFbAvatar.setVisibility(View.INVISIBLE);
                        Log.v("LoginActivity", "cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        progressBarFbAvatar.setVisibility(View.INVISIBLE);
                        // Logs the cause when there is one, otherwise the exception itself.
                        Log.v("LoginActivity", exception.getCause() != null ? exception.getCause().toString() : exception.toString());
                    }
                });
                // Asks for confirmation before sending. The positive button carries the no_word
                // label and only closes the dialog, while the negative button carries yes_word and
                // performs the send. setCancelable(false) keeps the dialog open until one of them
                // is pressed.
                buttonFacebookSubmit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(FacebookActivity.this);
                                builder.setMessage(getResources().getText(R.string.set_fb_ava).toString()).setCancelable(false)
                                        .setPositiveButton(getResources().getText(R.string.no_word).toString(), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        })
                                        .setNegativeButton(getResources().getText(R.string.yes_word).toString(), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                try {
                                                    // More than five characters is taken as a URL built
                                                    // by the Graph callback; otherwise profile_is_empty
                                                    // is shown and nothing is sent. With a URL, the
                                                    // spinner appears and sendChangeLogo reports back to
                                                    // hLogoSocial, whose STATUS_OK branch leaves the
                                                    // screen.
                                                    if (logo.length() > 5) {
                                                        progressBarFbAvatar.setVisibility(View.VISIBLE);
                                                        App.getInstance().sendChangeLogo(hLogoSocial, null, null, 3, logo);
                                                    } else {
                                                        Toast.makeText(context, context.getResources().getText(R.string.profile_is_empty).toString(), Toast.LENGTH_LONG).show();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    System.out.println("KeyCardExp FacebookActivity onCreate() buttonFacebookSubmit(Listener) YES: " + e.toString());
                                                } catch (Error e) {
                                                    e.printStackTrace();
                                                    System.out.println("KeyCardExpError FacebookActivity onCreate() buttonFacebookSubmit(Listener) YES: " + e.toString());
                                                }
                                            }
                                        });
                                builder.create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("KeyCardExp FacebookActivity onCreate() buttonFacebookSubmit(Listener): " + e.toString());
                        } catch (Error e) {
                            e.printStackTrace();
                            System.out.println("KeyCardExpError FacebookActivity onCreate() buttonFacebookSubmit(Listener): " + e.toString());
                        }
                    }
                });
            } catch (Exception e) {
                // Only Exceptions from the Facebook setup land here; the spinner is hidden and
                // onCreate ends without the outer catch being reached.
                progressBarFbAvatar.setVisibility(View.INVISIBLE);
                System.out.println("KeyCardExp FacebookActivity onCreate() Facebook: " + e.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FacebookActivity onCreate(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FacebookActivity onCreate(): " + e.toString());
        }
    }

    /**
     * Back never simply closes this screen: it always goes through nextActivity, so MainActivity
     * is reopened and setBackWithoutSend is set just as after a successful send.
     */
    @Override
    public void onBackPressed() {
        nextActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // The result has to be forwarded here for the Facebook login result to reach the
            // FacebookCallback; it uses the callbackManager created in onCreate.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FacebookActivity onActivityResult(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FacebookActivity onActivityResult(): " + e.toString());
        }
    }

    /**
     * Shared exit for the back button, the toolbar arrow and a successful logo send.
     */
    private void nextActivity() {
        try {
            // AppStart sets this flag to false at each process start; it is set to true here
            // before MainActivity opens.
            App.getInstance().setBackWithoutSend(true);
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity to the front and removes the activities
            // above it in the task; finish() below also ends this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Frees the avatar view's drawing cache before the activity finishes.
            avatarFacebook.destroyDrawingCache();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FacebookActivity nextActivity(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FacebookActivity nextActivity(): " + e.toString());
        }
    }
}
