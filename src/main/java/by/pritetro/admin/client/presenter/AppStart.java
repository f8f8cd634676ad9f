/*
 * Application subclass that runs once per process before any activity. It prepares the App
 * singleton, picks the UI language from the mobile network's country code, then starts the
 * Facebook and VK SDKs. The VK token tracker field is built when the object is constructed, so it
 * already exists when onCreate starts tracking. From then on, a VK token that turns null sends the
 * user to MainActivity. Each method and the tracker callback wrap their steps in catch blocks that
 * print the error and carry on instead of throwing.
 */
package by.pritetro.admin.client.presenter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import by.pritetro.admin.client.views.activities.MainActivity;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;
import com.vk.sdk.util.VKUtil;

import java.util.Locale;

public class AppStart extends Application {
    @Override
    public void onCreate() {
        try {
            super.onCreate();

            // App must be set up with the application context first, because the App.getInstance()
            // and App.getAppContext() calls below rely on it.
            App.initInstance(getApplicationContext());
            // The flags are reset at each process start; FacebookActivity later sets
            // setBackWithoutSend to true when it returns to MainActivity.
            App.getInstance().setBackWithoutSend(false);
            App.getBackVP = false;

            String countryCode;
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception from this point on jumps to the catch and leaves the rest of the
            // block, including the Facebook and VK setup, undone.
            countryCode = tm.getNetworkCountryIso();

            // The codes by, ru and ua all get locale 1 (Russian). Every other code, the empty one
            // included, gets locale 2 (English).
            if(countryCode.contains("by")) {
                setLocale(1, getBaseContext());
            } else {
                if(countryCode.contains("ru")) {
                    setLocale(1, getBaseContext());
                } else {
                    if(countryCode.contains("ua")) {
                        setLocale(1, getBaseContext());
                    } else {
                        setLocale(2, getBaseContext());
                    }
                }
            }

            // The Facebook SDK is initialised before activateApp, so app-activation events can be
            // logged and the login button in FacebookActivity finds the SDK ready.
            FacebookSdk.sdkInitialize(App.getAppContext());
            AppEventsLogger.activateApp(this);

            VKSdk.initialize(App.getAppContext());
            // Starts the tracker declared at the end of the class; its callback runs whenever the
            // VK access token changes.
            vkAccessTokenTracker.startTracking();
            // Reads the signing certificate fingerprints for this package and prints their count
            // and the first entry to standard output.
            String[] fingerprints = VKUtil.getCertificateFingerprint(this, this.getPackageName());
            System.out.println("vkToken " + fingerprints.length + " " + fingerprints[0]);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp AppStart onCreate(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError AppStart onCreate(): " + e.toString());
        }
    }

    /**
     * Sets the default Locale and the resource configuration of context to be (0), ru (1) or en
     * (2); any other value changes nothing. A new Configuration carrying only the chosen locale is
     * passed to updateConfiguration. Errors are printed, not thrown, so a failure leaves the
     * previous language in place.
     */
    public void setLocale(int locale, Context context) {
        try {
            switch (locale) {
                case 0: {
                    Locale locale_be = new Locale("be");
                    Locale.setDefault(locale_be);
                    Configuration config = new Configuration();
                    config.locale = locale_be;
                    context.getResources().updateConfiguration(config, null);
                    break;
                }
                case 1: {
                    Locale locale_ru = new Locale("ru");
                    Locale.setDefault(locale_ru);// определили язык по умолчанию и записали в поле ru
                    Configuration config = new Configuration();// создание нового объекта конфигурации, будет использоваться вместо текущей конфигурации
                    config.locale = locale_ru;// текущая конфигурация (сейчас в русском формате) принимает язык по умолчанию
                    context.getResources().updateConfiguration(config, null);// обновление конфигурации ресурсов текущего контекста
                    break;
                }
                case 2: {
                    Locale locale_en = new Locale("en");
                    Locale.setDefault(locale_en);
                    Configuration config = new Configuration();
                    config.locale = locale_en;
                    context.getResources().updateConfiguration(config, null);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp AppStart setLocale(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError AppStart setLocale(): " + e.toString());
        }
    }

    /**
     * Created when AppStart is constructed, before onCreate runs. Only a null new token acts:
     * MainActivity is started with CLEAR_TOP and NEW_TASK, and NEW_TASK is needed because the
     * intent is started from the Application context rather than from an activity.
     */
    VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
            if (newToken == null) {
                try {
                    Intent intent = new Intent(AppStart.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("KeyCardExp AppStart vkAccessTokenTracker(): " + e.toString());
                } catch (Error e) {
                    e.printStackTrace();
                    System.out.println("KeyCardExpError AppStart vkAccessTokenTracker(): " + e.toString());
                }
            }
        }
    };
}
