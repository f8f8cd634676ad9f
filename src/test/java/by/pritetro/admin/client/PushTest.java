/*
 * Robolectric test of the push messages screen. The main activity's message icon starts
 * PushActivity, whose ListView shows each stored message as title, time and short text. A row
 * click opens a dialog with the full text and an image slider, and the dialog's exit button closes
 * it again. Sign-in and the stored messages come from AppTestCase.
 */
package by.pritetro.admin.client;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import by.pritetro.admin.client.views.activities.MainActivity;
import by.pritetro.admin.client.views.activities.PushActivity;

import com.smarteist.autoimageslider.SliderLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: the toolbar's message icon, the list, a message in its dialog, close. */
public class PushTest extends AppTestCase {

    @Test
    public void pushListAndMessageDialog() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        main.findViewById(R.id.pushLogo).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), next.getComponent().getClassName());

        PushActivity push = Robolectric.buildActivity(PushActivity.class, next).setup().visible().get();
        ListView list = push.findViewById(R.id.push_list);
        // The rows are read from child views, so the test waits until both exist before reading
        // them.
        waitFor(() -> list.getChildCount() == 2);
        System.out.println("Push list: " + texts(list));
        // Newest (last stored) first: title, time, short text.
        assertEquals(Arrays.asList("New collection", "14:30", "The winter collection has arrived",
                "Coffee week", "10:00", "Double moneyback on coffee"), texts(list));

        // performItemClick needs the row view, its position and the adapter's id. Position 1 is
        // the second row, which in newest-first order is the older message.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("All week long: double moneyback on every coffee at Coffee Bean.",
                ((TextView) dialog.findViewById(R.id.modal_push_content)).getText().toString().trim());
        SliderLayout slider = dialog.findViewById(R.id.imageSlider);
        // The slider's first child is taken as its ViewPager. An adapter count of 2 is the number
        // of slider pages this message shows.
        assertEquals(2, ((ViewPager) slider.getChildAt(0)).getAdapter().getCount());

        dialog.findViewById(R.id.exitModalPush).performClick();
        // The exit button must dismiss the dialog, not just hide its content.
        assertFalse(dialog.isShowing());
    }
}
