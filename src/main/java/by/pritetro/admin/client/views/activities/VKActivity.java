/*
 * Lets the user sign in to VK through the VK SDK, shows the VK profile photo, and, once the user
 * confirms, sends that photo's URL to the server as the new logo through App.sendChangeLogo.
 * onCreate builds the screen. If a VK session already exists, it requests users.get with
 * photo_max_orig at once; otherwise vkLogin starts the SDK login, whose result returns through
 * onActivityResult and triggers the same request. Both paths store the first user object in
 * profileVk, which the submit dialog reads later, so submitting before a profile has loaded only
 * shows a toast. Upload progress arrives as messages to hLogoSocial, which reports errors, goes on
 * to MainActivity via nextActivity, or logs out on an internal error.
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
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.widget.LoginButton;
import com.squareup.picasso.Picasso;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Предоставляет возможность логина через Vkontakte

public class VKActivity extends AppCompatActivity
{
    private MainActivity mainActivity;
    private CircleImageView avatarVk;
    private Profile profile = null;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private LoginButton loginButton;
    private CallbackManager callbackManager;
    /**
     * Holds the first object of the users.get response array. It is null until a response has been
     * parsed, and the submit confirmation checks it before sending anything.
     */
    private JSONObject profileVk = null;
    private Button login_button_vk, cancel_login_button_vk,
                    buttonAvaVkEdit, buttonAvaVkSubmit;
    private VKAccessToken access_token;
    /**
     * Application context from App, used for resource strings in the handler and for the toast in
     * the dialog; toasts tied to this screen pass VKActivity.this instead.
     */
    private Context context;
    /**
     * Created inside onCreate on the main thread, so handleMessage runs there and may touch views.
     * It is passed to sendChangeLogo as the target for RequestTaskLogo status codes.
     */
    private Handler hLogoSocial;
    /**
     * Shown while a VK request, the VK login or a logo upload is under way; the result and error
     * handlers set it back to INVISIBLE.
     */
    private ProgressBar progressBarVkAvatar;
    private Toolbar mToolbar;

    private LinearLayout linear_fb;
    private LinearLayout linear_vk;

    // Права доступа, запрашиваемые у пользователя при авторизации
    private String[] scope = new String[]{VKScope.WALL};

    /**
     * The whole body, super.onCreate included, sits in one try, so a failure partway leaves the
     * later views and listeners unset and is only printed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            mainActivity = App.getMainActivityInstance();

            context = App.getAppContext();

            // Создаем и обрабатываем в основном потоке сообщение по результату исполнения транзакции запроса
            hLogoSocial = new Handler()
            {
                @Override
                public void handleMessage(Message inputMessage)
                {
                    // what carries a RequestTaskLogo status code. Every branch hides the progress
                    // bar except STATUS_SEND, which shows it while the upload is in progress.
                    switch (inputMessage.what)
                    {
                        case RequestTaskLogo.STATUS_TIMEOUT:
                            progressBarVkAvatar.setVisibility(View.INVISIBLE);
                            Toast.makeText(VKActivity.this, context.getResources().getText(R.string.status_timeout), Toast.LENGTH_LONG).show();
                            break;

                        case RequestTaskLogo.STATUS_OK:
                            progressBarVkAvatar.setVisibility(View.INVISIBLE);
                            // A successful logo change leaves this screen and returns to
                            // MainActivity.
                            nextActivity();
                            break;

                        case RequestTaskLogo.STATUS_INTERNAL_ERROR:
                            progressBarVkAvatar.setVisibility(View.INVISIBLE);
                            Toast.makeText(VKActivity.this, context.getResources().getText(R.string.status_internal_error), Toast.LENGTH_LONG).show();
                            // An internal error ends the app session: App logs out, LoginActivity
                            // is started, and this activity is finished so Back cannot return to
                            // it.
                            App.getInstance().logout();
                            startActivity(new Intent(VKActivity.this, LoginActivity.class));
                            finish();
                            break;

                        case RequestTaskLogo.STATUS_SEND:
                            progressBarVkAvatar.setVisibility(View.VISIBLE);
                            break;

                        case RequestTaskLogo.STATUS_NOT_CONNECTION:
                            progressBarVkAvatar.setVisibility(View.INVISIBLE);
                            Toast.makeText(VKActivity.this, context.getResources().getText(R.string.status_not_connection), Toast.LENGTH_LONG).show();
                            break;

                        case RequestTaskLogo.STATUS_SERVER_ERROR:
                            progressBarVkAvatar.setVisibility(View.INVISIBLE);
                            Toast.makeText(VKActivity.this, context.getResources().getText(R.string.status_server_error), Toast.LENGTH_LONG).show();
                            break;

                        case RequestTaskLogo.STATUS_TEXT_ERROR:
                            progressBarVkAvatar.setVisibility(View.INVISIBLE);
                            // The text comes from the static RequestTaskLogo.text_error, not from
                            // the Message itself.
                            Toast.makeText(VKActivity.this, RequestTaskLogo.text_error, Toast.LENGTH_LONG).show();
                            break;

                        // Unknown codes show the same static text and also log the code, so an
                        // unexpected status can be traced.
                        default:
                            progressBarVkAvatar.setVisibility(View.INVISIBLE);
                            Toast.makeText(VKActivity.this, RequestTaskLogo.text_error, Toast.LENGTH_LONG).show();
                            App.log("handleMessage: " + inputMessage.what);
                            break;
                    }
                }
            };

            // Must run before the findViewById calls below; without the inflated layout they would
            // return null and the first setVisibility would throw.
            setContentView(R.layout.activity_vk);

            mToolbar = (Toolbar)findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            // Shows the back arrow. Its click goes through onBackPressed, which here moves on to
            // MainActivity instead of simply finishing.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });

            avatarVk = (CircleImageView)findViewById(R.id.avatarVk);
            login_button_vk = (Button)findViewById(R.id.login_button_vk);
            buttonAvaVkEdit = (Button)findViewById(R.id.buttonAvaVkEdit);
            buttonAvaVkSubmit = (Button)findViewById(R.id.buttonAvaVkSubmit);
            cancel_login_button_vk = (Button) findViewById(R.id.cancel_login_button_vk);
            progressBarVkAvatar = findViewById(R.id.progressBarVkAvatar);

            // An existing VK session skips the login step: the buttons switch to the logged-in
            // state and the profile photo is requested straight away.
            if (VKSdk.isLoggedIn())
            {
                progressBarVkAvatar.setVisibility(View.VISIBLE);
                cancel_login_button_vk.setVisibility(View.VISIBLE);
                login_button_vk.setVisibility(View.GONE);
                VKParameters params = new VKParameters();
                // photo_max_orig asks VK to include the largest original profile photo URL in each
                // user object; the same field is read back below.
                params.put("fields","photo_max_orig");
                VKRequest request = new VKRequest("users.get", params);

                request.executeWithListener(new VKRequest.VKRequestListener()
                {
                    @Override
                    public void onComplete(VKResponse response)
                    {
                        super.onComplete(response);

                        try
                        {
                            Log.d("vkLoginOk1", response.toString());
                            cancel_login_button_vk.setVisibility(View.VISIBLE);
                            login_button_vk.setVisibility(View.GONE);

                            // The body has the form {"response": [ ... ]} and only index 0 is
                            // kept. An empty array makes getJSONObject throw JSONException, caught
                            // below, which leaves profileVk as it was.
                            JSONArray jArray = response.json.getJSONArray("response");
                            profileVk = jArray.getJSONObject(0);

                            // profileVk is already assigned before this read, so a response that
                            // lacks the field still leaves it non-null for the submit dialog.
                            String vkLoginAvatar1 = profileVk.getString("photo_max_orig");
                            System.out.println("vkLoginAvatar1 " + vkLoginAvatar1);

                            // Загрузка изображения по url
                            Picasso.get()
                                    .load(vkLoginAvatar1)
                                    .placeholder(R.drawable.app_logo)
                                    .error(R.drawable.app_logo)
                                    .into(avatarVk);

                            Glide.with(App.getInstance())
                                    .load(vkLoginAvatar1)
                                    .apply(new RequestOptions()
                                            .placeholder(R.drawable.app_logo)
                                            .error(R.drawable.app_logo))
                                    .into(avatarVk);
                            // Hidden once both loads are queued, not when the image arrives, since
                            // Picasso and Glide load asynchronously and then fall back to app_logo
                            // on error.
                            progressBarVkAvatar.setVisibility(View.INVISIBLE);
                        }
                        catch(Exception e)
                        {
                            // Any failure in parsing or loading still hides the bar, but keeps the
                            // logged-in buttons set above.
                            progressBarVkAvatar.setVisibility(View.INVISIBLE);
                            e.printStackTrace();
                            System.out.println( "KeyCardExp VKActivity onCreate() onComplete: " + e.toString());
                        }
                        catch(Error e)
                        {
                            progressBarVkAvatar.setVisibility(View.INVISIBLE);
                            e.printStackTrace();
                            System.out.println( "KeyCardExpError VKActivity onCreate() onComplete: " + e.toString());
                        }
                    }

                    @Override
                    public void onError(VKError error)
                    {
                        try
                        {
                            // A failed profile request is shown as logged out: the cancel button
                            // is hidden and the login button returns, though the VK session itself
                            // is not ended here.
                            progressBarVkAvatar.setVisibility(View.INVISIBLE);
                            cancel_login_button_vk.setVisibility(View.GONE);
                            login_button_vk.setVisibility(View.VISIBLE);
                            Log.d("vkLoginError1", error.toString());
                            super.onError(error);
                        }
                        catch(Exception e)
                        {
                            progressBarVkAvatar.setVisibility(View.INVISIBLE);
                            e.printStackTrace();
                            System.out.println( "KeyCardExp VKActivity onCreate() onError: " + e.toString());
                        }
                        catch(Error e)
                        {
                            progressBarVkAvatar.setVisibility(View.INVISIBLE);
                            e.printStackTrace();
                            System.out.println( "KeyCardExpError VKActivity onCreate() onError: " + e.toString());
                        }
                    }
                });
            }
            else
            {
                // No session: only the login button is offered, and profileVk stays null until a
                // login completes.
                cancel_login_button_vk.setVisibility(View.GONE);
                login_button_vk.setVisibility(View.VISIBLE);
            }

            login_button_vk.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    vkLogin();
                }
            });

            buttonAvaVkSubmit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog is not cancelable by Back or an outside touch, so one of its two
                    // buttons must be pressed to close it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(VKActivity.this);
                    builder.setMessage(getResources().getText(R.string.set_vk_ava).toString())
                            .setCancelable(false)
                            .setPositiveButton(getResources().getText(R.string.no_word).toString(), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // The button labelled with no_word only closes the dialog;
                                    // nothing is sent.
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(getResources().getText(R.string.yes_word).toString(), new DialogInterface.OnClickListener()
                            {

                                // The button labelled with yes_word is the only place on this
                                // screen that starts a logo change.
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    try
                                    {
                                        // profileVk is null until a users.get response has been
                                        // parsed, for example right after onCreate with no
                                        // session, or when the profile request failed.
                                        if (profileVk != null)
                                        {
                                            try
                                            {
                                                progressBarVkAvatar.setVisibility(View.VISIBLE);
                                                // Status messages for this request go to
                                                // hLogoSocial, whose handler hides the bar shown
                                                // here and, on STATUS_OK, leaves the screen.
                                                App.getInstance().sendChangeLogo(hLogoSocial, null, null, 3, profileVk.getString("photo_max_orig"));
                                            }
                                            catch(JSONException e)
                                            {

                                            }
                                        }
                                        else
                                        {
                                            Toast.makeText(context, context.getText(R.string.profile_is_empty).toString(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                        System.out.println( "KeyCardExp VKActivity onCreate() buttonAvaVkSubmit setNegativeButton: " + e.toString());
                                    }
                                    catch(Error e)
                                    {
                                        e.printStackTrace();
                                        System.out.println( "KeyCardExpError VKActivity onCreate() buttonAvaVkSubmit setNegativeButton: " + e.toString());
                                    }
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            cancel_login_button_vk.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Ends the VK session through the SDK and returns the buttons to the
                        // logged-out state. profileVk and the shown avatar are kept, so submit
                        // would still send the last loaded photo.
                        progressBarVkAvatar.setVisibility(View.INVISIBLE);
                        VKSdk.logout();
                        cancel_login_button_vk.setVisibility(View.GONE);
                        login_button_vk.setVisibility(View.VISIBLE);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        System.out.println( "KeyCardExp VKActivity onCreate() cancel_login_button_vk: " + e.toString());
                    }
                    catch(Error e)
                    {
                        e.printStackTrace();
                        System.out.println( "KeyCardExpError VKActivity onCreate() cancel_login_button_vk: " + e.toString());
                    }
                }
            });
        }
        catch(Exception e)
        {
            // Catches both Exception and Error so no failure during setup escapes onCreate; the
            // activity stays open with whatever was set up before it.
            e.printStackTrace();
            System.out.println( "KeyCardExp VKActivity onCreate(): " + e.toString());
        }
        catch(Error e)
        {
            e.printStackTrace();
            System.out.println( "KeyCardExpError VKActivity onCreate(): " + e.toString());
        }
    }

    //
    //Авторизация пользователя во ВКонтакте: VKSdk.login(this, scope) получает активити,
    //которая будет ожидать onActivityResult, и права доступа. Результат приходит
    //в onActivityResult через VKCallback.
    //


    public void vkLogin()
    {
        // Called from the login button. The scope array asks only for wall access; the token and
        // errors come back in onActivityResult.
        try
        {
            // Hidden again in onActivityResult by the login error callback or once the profile
            // request finishes.
            progressBarVkAvatar.setVisibility(View.VISIBLE);
            VKSdk.login(this, scope);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println( "KeyCardExp VKActivity vkLogin(): " + e.toString());
        }
        catch(Error e)
        {
            e.printStackTrace();
            System.out.println( "KeyCardExpError VKActivity vkLogin(): " + e.toString());
        }
    }

    /**
     * Back always goes through nextActivity, so MainActivity is brought forward and
     * setBackWithoutSend(true) is set, whether or not a logo was sent.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            nextActivity();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println( "KeyCardExp VKActivity onBackPressed(): " + e.toString());
        }
        catch(Error e)
        {
            e.printStackTrace();
            System.out.println( "KeyCardExpError VKActivity onBackPressed(): " + e.toString());
        }
    }

    /**
     * Receives the VK login result started by vkLogin, and passes any other result on to the
     * framework.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)                       // VK
    {
        try
        {
            // The result is offered to VKSdk first; the framework gets what VK does not take.
            // VKSdk.onActivityResult returns false when this result is not a VK login result. In
            // that case the callback below is never run.
            if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>()
            {
                @Override
                public void onResult(VKAccessToken res)
                {
                    // A token means the login succeeded, so the buttons switch before the profile
                    // is fetched.
                    Log.d("vkLoginOk2", res.toString());
                    cancel_login_button_vk.setVisibility(View.VISIBLE);
                    login_button_vk.setVisibility(View.GONE);
                    // Same users.get request as in onCreate; its response is parsed the same way
                    // and fills profileVk.
                    final VKParameters params = new VKParameters();
                    params.put("fields", "photo_max_orig");
                    VKRequest request = new VKRequest("users.get", params);

                    request.executeWithListener(new VKRequest.VKRequestListener()
                    {
                        @Override
                        public void onComplete(VKResponse response) {
                            try
                            {
                                cancel_login_button_vk.setVisibility(View.VISIBLE);
                                login_button_vk.setVisibility(View.GONE);
                                Log.d("vkLoginOk3", response.toString());
                                super.onComplete(response);

                                // As in onCreate, only the first user object is kept; an empty
                                // array throws and leaves profileVk unchanged.
                                JSONArray jArray = response.json.getJSONArray("response");
                                profileVk = jArray.getJSONObject(0);

                                String vkLoginAvatar3 = profileVk.getString("photo_max_orig");
                                System.out.println("vkLoginAvatar3 " + vkLoginAvatar3);

                                // Загрузка изображения по url

                                Picasso.get()
                                        .load(vkLoginAvatar3)
                                        .placeholder(R.drawable.app_logo)
                                        .error(R.drawable.app_logo)
                                        .into(avatarVk);

                                Glide.with(App.getInstance())
                                        .load(vkLoginAvatar3)
                                        .apply(new RequestOptions()
                                                .placeholder(R.drawable.app_logo)
                                                .error(R.drawable.app_logo))
                                        .into(avatarVk);
                                // Hidden as soon as the image loads are queued, before the photo
                                // appears.
                                progressBarVkAvatar.setVisibility(View.INVISIBLE);
                            }
                            catch(Exception e)
                            {
                                progressBarVkAvatar.setVisibility(View.INVISIBLE);
                                e.printStackTrace();
                                System.out.println( "KeyCardExp VKActivity onActivityResult() VKRequest: " + e.toString());
                            }
                            catch(Error e)
                            {
                                progressBarVkAvatar.setVisibility(View.INVISIBLE);
                                e.printStackTrace();
                                System.out.println( "KeyCardExpError VKActivity onActivityResult() VKRequest: " + e.toString());
                            }
                        }

                        @Override
                        public void onError(VKError error)
                        {
                            // Unlike the profile failure in onCreate, this one keeps the logged-in
                            // buttons, since a token was just issued.
                            progressBarVkAvatar.setVisibility(View.INVISIBLE);
                            Log.d("vkLoginError4", error.toString());
                            super.onError(error);
                        }
                    });
                }

                @Override
                public void onError(VKError error)
                {
                    // Login failed, so the bar is hidden and the login button is offered again.
                    progressBarVkAvatar.setVisibility(View.INVISIBLE);
                    Log.d("vkLoginError5", error.toString());
                    cancel_login_button_vk.setVisibility(View.GONE);
                    login_button_vk.setVisibility(View.VISIBLE);
                }
            }))
            {
                // Reached only when VKSdk did not take the result, so other request codes still
                // reach the base class.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println( "KeyCardExp VKActivity onActivityResult(): " + e.toString());
        }
        catch(Error e)
        {
            e.printStackTrace();
            System.out.println( "KeyCardExpError VKActivity onActivityResult(): " + e.toString());
        }
    }

    /**
     * Shared exit used by STATUS_OK and onBackPressed. CLEAR_TOP brings MainActivity to the top of
     * its task and removes the activities above it; finish closes this one as well.
     */
    private void nextActivity()
    {
        try
        {
            // The flag is set on App before MainActivity starts, so it is already in place when
            // that activity runs.
            App.getInstance().setBackWithoutSend(true);
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Releases the avatar view's drawing cache before the activity finishes.
            avatarVk.destroyDrawingCache();
            finish();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println( "KeyCardExp VKActivity nextActivity(): " + e.toString());
        }
        catch(Error e)
        {
            e.printStackTrace();
            System.out.println( "KeyCardExpError VKActivity nextActivity(): " + e.toString());
        }
    }
}
