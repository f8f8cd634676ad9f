/*
 * Runs the app's start under Robolectric. For a first-time user, the launcher MainActivity hands
 * over to LoginActivity, whose screen texts are printed and whose view is saved as a picture.
 * Application.onCreate sets the default locale from the network country. The texts and png helpers
 * come from AppTestCase.
 */
package by.pritetro.admin.client;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import by.pritetro.admin.client.views.activities.LoginActivity;
import by.pritetro.admin.client.views.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: AppStart, then the launcher activity, as a first-time user starts the app. Also the
 * README's start command: it prints the texts of the screen that shows and writes target/screen.png.
 */
public class StartTest extends AppTestCase {

    @Test
    public void guestLandsOnSignIn() throws Exception {
        // A launcher activity that finishes in onCreate goes no further on a device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // With nobody signed in, MainActivity asks for LoginActivity; the login screen below is
        // built from that same intent, so it gets whatever the intent carries.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // visible() attaches the window, so the decor view is laid out before its texts are read
        // and drawn.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().visible().get();
        View screen = login.getWindow().getDecorView();
        System.out.println("Screen: " + login.getClass().getSimpleName());
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
        // The path is relative to the working directory the tests run in.
        File png = new File("target/screen.png");
        png(screen, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    @Test
    public void networkCountryPicksTheLanguage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The start on a network in Belarus (by), then in Belgium (be).
        shadowOf(tm).setNetworkCountryIso("by");
        // onCreate is called again by hand after each country change because that is where the
        // locale is chosen: "by" gives Russian and "be" gives English.
        app.onCreate();
        assertEquals("ru", Locale.getDefault().getLanguage());
        shadowOf(tm).setNetworkCountryIso("be");
        app.onCreate();
        assertEquals("en", Locale.getDefault().getLanguage());
    }
}
