/*
 * Lets the user load a profile picture from Facebook or VK and send its URL to the server through
 * App.sendChangeLogo. onCreate builds a Handler that turns RequestTaskLogo status codes into
 * toasts or navigation. It also starts both logins and wires four kinds of control: panel toggles,
 * picture loading into two ImageViews, and one confirmation dialog per network. The fields profile
 * and profileVk carry the loaded profile from the load callbacks to those dialogs, which show
 * profile_is_empty while the field is null. A success status, the toolbar arrow and the back
 * button all end in nextActivity, which returns to MainActivity.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.requests.RequestTaskLogo;
import by.pritetro.admin.client.presenter.App;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialNetworkActivity extends AppCompatActivity{

    /**
     * App singleton through which the submit dialogs send the logo URL and the internal-error
     * branch logs the user out.
     */
    private App app;
    private MainActivity mainActivity;
    /**
     * Application context from App, used for the Glide loads and most toasts instead of the
     * activity itself.
     */
    private Context context;
    private Toolbar mToolbar;
    private Button buttonAvaFbSubmit;
    private LoginButton loginButton;
    /**
     * Stays null until login_button_fb is first clicked; each click replaces it with a new manager
     * and registers the callback on loginButton again, so onActivityResult forwards to whichever
     * manager was created last.
     */
    private CallbackManager callbackManager;
    private ImageView avatarFacebook, avatarVk;
    private Button login_button_fb, login_button_vk, buttonAvaVkSubmit, login_button_vk_view;
    private LinearLayout linear_fb, linear_vk;

    /**
     * Passed to every sendChangeLogo call; the request reports its progress back here as
     * RequestTaskLogo status codes in msg.what.
     */
    private Handler hLogoSocial;

    // facebook
    private ProfileTracker profileTracker;
    /**
     * Built in onCreate with an empty change callback and stopped in onDestroy; nothing in this
     * class reads what it tracks.
     */
    private AccessTokenTracker accessTokenTracker;
    /**
     * Set by the Facebook login success callback and cleared on cancel; the Facebook submit dialog
     * sends nothing while it is null.
     */
    private Profile profile=null;

    // vk
    private JSONObject profileVk=null;
    /**
     * The only VK permission requested by VKSdk.login in onCreate.
     */
    private String[] scope = new String[] { "wall" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup sits in one try, so an exception or Error is printed and swallowed and
        // every step after the failing one is skipped, leaving later buttons without listeners.
        try{
            super.onCreate(savedInstanceState);
            app = App.getInstance();
            mainActivity= App.getMainActivityInstance();
            context=App.getAppContext();

            // Created on the main thread with no looper given, so it binds to that thread's looper
            // and handleMessage can touch views directly.
            hLogoSocial = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case RequestTaskLogo.STATUS_OK:
                            // Success leaves the screen the same way the back button does.
                            nextActivity();
                            break;
                        case RequestTaskLogo.STATUS_SEND:
                            // A "sent" status changes nothing; the screen waits for a final
                            // status.
                            break;
                        case RequestTaskLogo.STATUS_NOT_CONNECTION:
                            // Connection, timeout and server errors only show a toast, so the user
                            // stays here and can submit again.
                            Toast.makeText(SocialNetworkActivity.this, getResources().getText(R.string.status_not_connection), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskLogo.STATUS_TIMEOUT:
                            Toast.makeText(SocialNetworkActivity.this, getResources().getText(R.string.status_timeout), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskLogo.STATUS_SERVER_ERROR:
                            Toast.makeText(SocialNetworkActivity.this, getResources().getText(R.string.status_server_error), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskLogo.STATUS_INTERNAL_ERROR:
                            Toast.makeText(SocialNetworkActivity.this, getResources().getText(R.string.status_internal_error), Toast.LENGTH_LONG).show();
                            // An internal error ends the session: logout, open LoginActivity, then
                            // finish so back cannot return to this screen.
                            app.logout();
                            startActivity(new Intent(SocialNetworkActivity.this, LoginActivity.class));
                            finish();
                            break;
                        case RequestTaskLogo.STATUS_TEXT_ERROR:
                            // text_error is a static field read at the moment the message is
                            // handled, so it shows whatever RequestTaskLogo last stored there.
                            Toast.makeText(SocialNetworkActivity.this, RequestTaskLogo.text_error, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(SocialNetworkActivity.this, RequestTaskLogo.text_error, Toast.LENGTH_LONG).show();
                            // Unknown codes get the same toast as STATUS_TEXT_ERROR and are also
                            // logged with their numeric value.
                            App.log("handleMessage: " + msg.what);
                            break;
                    }
                }
            };

            //=== VISUAL SETTINGS
            setContentView(R.layout.activity_social_network);
            mToolbar = findViewById(R.id.toolbar);
            linear_fb = findViewById(R.id.linear_fb);
            linear_vk = findViewById(R.id.linear_vk);
            avatarFacebook = findViewById(R.id.avatarFacebook);
            avatarVk = findViewById(R.id.avatarVk);
            buttonAvaFbSubmit = findViewById(R.id.buttonAvaFbSubmit);
            login_button_fb = findViewById(R.id.login_button_fb);
            login_button_vk = findViewById(R.id.login_button_vk);
            login_button_vk_view = findViewById(R.id.login_button_vk_view);
            buttonAvaVkSubmit = findViewById(R.id.buttonAvaVkSubmit);

            //=== TOOLBAR SETTING
            setSupportActionBar(mToolbar);
            // Valid only after setSupportActionBar above; without that call getSupportActionBar
            // returns null.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The up arrow goes through onBackPressed, so it also ends in nextActivity rather than
            // plain finish.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {onBackPressed();}
            });

            //======================= FACEBOOK START ======================//
            try {
                // Clears any earlier Facebook session, so the login started at the next step
                // always begins from a logged-out state. A separate try around each network lets
                // the VK section still be wired if this one fails.
                LoginManager.getInstance().logOut();

                loginButton = findViewById(R.id.login_button);
                // These permissions apply to logins started from the LoginButton widget, not to
                // the login started programmatically below.
                loginButton.setReadPermissions(Arrays.asList(
                        "email", "public_profile", "user_friends"));


                accessTokenTracker = new AccessTokenTracker() {
                    @Override
                    protected void onCurrentAccessTokenChanged(
                            AccessToken oldAccessToken,
                            AccessToken currentAccessToken) {

                    }
                };

                // Opens the Facebook login flow as soon as the screen is created, asking only for
                // public_profile; the SDK reports back through onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(
                        this,
                        Arrays.asList("public_profile"));

                login_button_fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Each click flips the Facebook panel between shown and gone, and also
                        // rebuilds the callback manager below.
                        if(linear_fb.getVisibility()==View.VISIBLE)linear_fb.setVisibility(View.GONE);
                        else linear_fb.setVisibility(View.VISIBLE);

                        callbackManager = CallbackManager.Factory.create();

                        // The callback is attached to the LoginButton widget, so these results
                        // arrive for logins started by tapping it after this registration.
                        loginButton.registerCallback(callbackManager,
                                new FacebookCallback<LoginResult>() {
                                    @Override
                                    public void onSuccess(LoginResult loginResult) {
                                        System.out.println("facebookLoginOk "+loginResult);

                                        // The profile is read from the SDK's current-profile
                                        // holder rather than from loginResult.
                                        profile = Profile.getCurrentProfile();
                                        // The log uses a 200 by 200 picture URI, the same size
                                        // later sent to the server, while the ImageView loads 300
                                        // by 300.
                                        System.out.println("facebookLoginAvatar "+profile.getProfilePictureUri(200,200));

                                        // app_logo is shown while loading and also if the download
                                        // fails, so a failed load looks like no avatar.
                                        Glide.with(context)
                                                .load(profile.getProfilePictureUri(300,300))
                                                .apply(new RequestOptions()
                                                        .placeholder(R.drawable.app_logo)
                                                        .error(R.drawable.app_logo))
                                                .into(avatarFacebook);
                                    }

                                    @Override
                                    public void onCancel() {
                                        Toast.makeText(context, getResources().getText(R.string.cancel_word).toString(), Toast.LENGTH_LONG).show();
                                        // Clearing the profile makes a later submit show
                                        // profile_is_empty instead of sending an old picture.
                                        profile=null;
                                    }

                                    @Override
                                    public void onError(FacebookException e) {
                                        // On error the profile keeps its previous value, so an
                                        // earlier successful login can still be submitted.
                                        Toast.makeText(context,"Error"+e,Toast.LENGTH_LONG).show();
                                        System.out.println("facebookLoginError "+e);
                                    }

                                });
                    }
                });

                buttonAvaFbSubmit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SocialNetworkActivity.this);
                        // setCancelable(false) keeps the dialog up until a button is pressed. The
                        // "no" text sits on the positive button and "yes" on the negative one, so
                        // sending is wired to the negative button.
                        builder.setMessage(getResources().getText(R.string.set_fb_ava).toString())
                                .setCancelable(false)
                                .setPositiveButton(getResources().getText(R.string.no_word).toString(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton(getResources().getText(R.string.yes_word).toString(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        try{
                                            // With no loaded profile, nothing is sent and only the
                                            // profile_is_empty toast appears.
                                            if(profile!=null){
                                                // Sends the 200 by 200 picture URL as a string; the
                                                // outcome comes back to hLogoSocial as a status
                                                // code.
                                                app.sendChangeLogo(hLogoSocial, null, null, 3,
                                                        profile.getProfilePictureUri(200,200).toString());
                                            }else{
                                                Toast.makeText(context, getResources().getText(R.string.profile_is_empty).toString(), Toast.LENGTH_LONG).show();
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            System.out.println("KeyCardExp SocialNetworkActivity onCreate() setNegativeButton: " + e.toString());
                                        } catch (Error e) {
                                            e.printStackTrace();
                                            System.out.println("KeyCardExpError SocialNetworkActivity onCreate() setNegativeButton: " + e.toString());
                                        }
                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
                System.out.println("KeyCardExp SocialNetworkActivity onCreate() FACEBOOK: " + e.toString());
            } catch (Error e) {
                e.printStackTrace();
                System.out.println("KeyCardExpError SocialNetworkActivity onCreate() FACEBOOK: " + e.toString());
            }
            //======================= FACEBOOK STOP ======================//


            //======================= VK START ======================//
            try {
                // Starts VK authorization for the wall scope; the token result is handled by
                // VKSdk.onActivityResult in onActivityResult.
                VKSdk.login(this, scope);
                // Asks VK for the current user with users.get, requesting only the extra field
                // photo_max_orig.
                login_button_vk_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        VKParameters params = new VKParameters();
                        params.put("fields", "photo_max_orig");
                        VKRequest userInfoRequest = new VKRequest("users.get", params);
                        userInfoRequest.executeWithListener(new VKRequest.VKRequestListener() {
                            @Override
                            public void onComplete(VKResponse response) {
                                super.onComplete(response);
                                try {
                                    // The reply holds a "response" array whose first object is the
                                    // user. If that object lacks photo_max_orig, profileVk is
                                    // already replaced before getString throws, the empty catch
                                    // hides it, and a later submit sends nothing.
                                    JSONArray responseArr = response.json.getJSONArray("response");
                                    profileVk = responseArr.getJSONObject(0);
                                    String photo_max_orig = profileVk.getString("photo_max_orig");
                                    System.out.println("vkLoginAvatar "+photo_max_orig);

                                    // On success the same URL is both shown here and kept in
                                    // profileVk for the submit dialog.
                                    Glide.with(context)
                                            .load(photo_max_orig)
                                            .apply(new RequestOptions()
                                                    .placeholder(R.drawable.app_logo)
                                                    .error(R.drawable.app_logo))
                                            .into(avatarVk);
                                }catch (Exception e){}
                            }

                            @Override
                            public void onError(VKError error) {
                                // A failed request shows nothing and leaves profileVk and the
                                // avatar as they were.
                                super.onError(error);
                            }
                        });

                    }});



                login_button_vk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only flips the VK panel; unlike the Facebook toggle, it creates nothing.
                        if(linear_vk.getVisibility()==View.VISIBLE)linear_vk.setVisibility(View.GONE);
                        else linear_vk.setVisibility(View.VISIBLE);
                    }});



                buttonAvaVkSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SocialNetworkActivity.this);
                        // Same dialog layout as the Facebook one: the negative "yes" button sends
                        // and the positive "no" button closes.
                        builder.setMessage(getResources().getText(R.string.set_vk_ava).toString())
                                .setCancelable(false)
                                .setPositiveButton(getResources().getText(R.string.no_word).toString(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton(getResources().getText(R.string.yes_word).toString(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        try{
                                            if(profileVk!=null){
                                                try {
                                                    // The URL is read again from the stored JSON. A
                                                    // JSONException is dropped silently, so the user
                                                    // gets neither a request nor a toast.
                                                    app.sendChangeLogo(hLogoSocial, null, null, 3, profileVk.getString("photo_max_orig"));
                                                }catch (JSONException e) {}
                                            }else{
                                                Toast.makeText(context, getResources().getText(R.string.profile_is_empty).toString(), Toast.LENGTH_LONG).show();
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            System.out.println("KeyCardExp SocialNetworkActivity onCreate() buttonAvaVkSubmit setNegativeButton: " + e.toString());
                                        } catch (Error e) {
                                            e.printStackTrace();
                                            System.out.println("KeyCardExpError SocialNetworkActivity onCreate() buttonAvaVkSubmit setNegativeButton: " + e.toString());
                                        }
                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                });
            }catch (Exception e){System.out.println("KeyCardExp SocialNetworkActivity onCreate() VK: " + e.toString());
            } catch (Error e) {
                e.printStackTrace();System.out.println("KeyCardExpError SocialNetworkActivity onCreate() VK: "
                        + e.toString());
            }
            //================= VK END ===================//

        }catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp SocialNetworkActivity onCreate(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError SocialNetworkActivity onCreate(): " + e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        try{
            // Back never just closes this screen; it always goes through nextActivity to
            // MainActivity.
            nextActivity();
        }catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp SocialNetworkActivity onBackPressed(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError SocialNetworkActivity onBackPressed(): " + e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            // The result is offered to the Facebook and VK SDKs in turn; super gets what VK does
            // not take.
            // the callback manager only exists once the facebook button was pressed
            if (callbackManager != null) {
                // Passes the login result to the Facebook SDK so the callback registered on
                // loginButton can run.
                callbackManager.onActivityResult(requestCode, resultCode, data );
            }

            // VK
            if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
                @Override
                public void onResult(VKAccessToken res) {
                    // The VK token is only logged here; picture loading still waits for a click on
                    // login_button_vk_view.
                    System.out.println("vkLoginOk "+res);
                }
                @Override
                public void onError(VKError err) {
                    System.out.println("vkLoginOError "+err);
                }
            })) {
                super.onActivityResult(requestCode, resultCode, data);
            }

        }catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp SocialNetworkActivity onActivityResult(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError SocialNetworkActivity onActivityResult(): " + e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // The tracker registered its receiver when onCreate built it.
        if (accessTokenTracker != null) {
            // Null only if onCreate failed before building the tracker.
            accessTokenTracker.stopTracking();
        }
        super.onDestroy();
    }

    /**
     * Shared exit used by the success status, the toolbar arrow and the back button.
     */
    private void nextActivity(){
        try {
            // Sets a flag on the App singleton before MainActivity starts, so MainActivity can
            // find it already set.
            App.getInstance().setBackWithoutSend(true);

            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes any activities above an existing MainActivity in its task and
            // brings that instance forward instead of stacking another on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            // Finishing removes this screen, so back from MainActivity does not return here.
            finish();
        }catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp SocialNetworkActivity nextActivity(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError SocialNetworkActivity nextActivity(): " + e.toString());
        }
    }

}
