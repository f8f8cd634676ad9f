package by.pritetro.admin.client;

import android.content.Intent;
import android.view.View;

import by.pritetro.admin.client.views.activities.LoginActivity;
import by.pritetro.admin.client.views.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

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
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().visible().get();
        View screen = login.getWindow().getDecorView();
        System.out.println("Screen: " + login.getClass().getSimpleName());
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
        File png = new File("target/screen.png");
        png(screen, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
