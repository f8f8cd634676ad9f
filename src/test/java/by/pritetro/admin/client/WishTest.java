/*
 * Tests the wish screens: the hub in MainActivity at drawer position 6, and ViewPagerWishActivity
 * with its add, my wishes, proposals and help pages. It also covers the dialogs for editing,
 * deleting and picking dates, all backed by StubServer through App. Robolectric records started
 * intents without launching them, so each step reads the next intent with started or await and
 * builds that activity itself. hub and openRow drain older intents first, so those reads see only
 * the click just made. select, pickDate, clickText and fillEdit drive widgets as a user would, and
 * reopenAfterSync waits for the sync MainActivity runs after Back.
 */
package by.pritetro.admin.client;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.MainActivity;
import by.pritetro.admin.client.views.activities.ViewPagerWishActivity;
import by.pritetro.admin.client.views.activities.WishWhatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wish jobs, run from the drawer's wish hub (position 6) against the server stand-in. */
public class WishTest extends AppTestCase {

    @Test
    public void hubRowsOpenTheirPagesAndInfoReturnsToHub() throws Exception {
        MainActivity main = hub();
        // buttonFaqListOpen asks for WishWhatActivity; Back from it asks for MainActivity, which,
        // rebuilt here, must show the hub again.
        main.findViewById(R.id.buttonFaqListOpen).performClick();
        idle();
        WishWhatActivity what = Robolectric.buildActivity(WishWhatActivity.class,
                started(WishWhatActivity.class)).setup().get();
        what.onBackPressed();
        main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        idle();
        assertNotNull("Back from WishWhatActivity shows the hub", main.findViewById(R.id.menu_nav1));

        // The loop index is the page each row must open: nav1 opens 0, nav3 opens 1, nav2 opens 2
        // and nav4 opens 3.
        int[] rows = {R.id.menu_nav1, R.id.menu_nav3, R.id.menu_nav2, R.id.menu_nav4};
        for (int page = 0; page < rows.length; page++) {
            // The first text under a row is its label, which must become the pager's action bar
            // title.
            String label = texts(main.findViewById(rows[page])).get(0);
            ViewPagerWishActivity pager = openRow(main, rows[page]);
            assertEquals(page, pager.viewPager.getCurrentItem());
            assertEquals(label, pager.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void addWishIsSentSyncedAndListedUnderMyWishes() throws Exception {
        ViewPagerWishActivity pager = openRow(hub(), R.id.menu_nav1);
        // select waits until the entry is in the adapter, so it also works if the subcategory list
        // fills only after the category is chosen.
        select((Spinner) pager.findViewById(R.id.wishSpinnerCategory), "Home");
        select((Spinner) pager.findViewById(R.id.wishSpinnerSubCategory), "Kitchenware");
        // Months are zero-based, as in DatePickerDialog.updateDate: (2030, 0, 10) is 10 January
        // and (2030, 1, 10) is 10 February, which the list later shows as "02/10/2030".
        pickDate(pager.findViewById(R.id.display_from_date), 2030, 0, 10);
        pickDate(pager.findViewById(R.id.display_to_date), 2030, 1, 10);
        EditText name = pager.findViewById(R.id.text_wish);

        name.setText("Tea");
        pager.findViewById(R.id.buttonWishSubmit).performClick();
        // "Tea" is refused as too short: the error is set on the field and the progress bar stays
        // gone, so no request was sent.
        assertEquals(string(R.string.add_wish_min_length), String.valueOf(name.getError()));
        assertEquals(View.GONE, pager.findViewById(R.id.progressBarWishAdd).getVisibility());

        name.setText("Teapot 1/2");
        pager.findViewById(R.id.buttonWishSubmit).performClick();
        // A name containing a slash is accepted; after the ok toast the field is emptied.
        waitFor(() -> string(R.string.status_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", name.getText().toString());

        // After its sync the add page opens the wish screen anew; its "my wishes" page lists the wish.
        Intent again = await(pager, ViewPagerWishActivity.class);
        // App.dialog, the sync's progress dialog, must have been shown and closed before the
        // screen is reopened.
        assertTrue(ShadowDialog.getShownDialogs().contains(App.getInstance().dialog));
        assertFalse("the sync's progress dialog is closed", App.getInstance().dialog.isShowing());
        ViewPagerWishActivity fresh = Robolectric.buildActivity(ViewPagerWishActivity.class, again).setup().get();
        // The "my wishes" tab moves the pager to page 1.
        fresh.findViewById(R.id.wish_layout_lv_my).performClick();
        idle();
        assertEquals(1, fresh.viewPager.getCurrentItem());
        // Row 1 is read because the seeded wish "Smartphone" fills row 0.
        List<String> row = texts(row(fresh.findViewById(R.id.product_list_my), 1));
        assertTrue(row.toString(), row.contains("Teapot 1/2"));
        assertTrue(row.toString(), row.contains("Home -> Kitchenware"));
        assertTrue(row.toString(), row.contains("02/10/2030"));
    }

    @Test
    public void myWishIsEditedThenDeletedAndTheNextSyncShowsIt() throws Exception {
        MainActivity main = hub();
        ViewPagerWishActivity pager = openRow(main, R.id.menu_nav3);
        View row = row(pager.findViewById(R.id.product_list_my), 0);
        List<String> shown = texts(row);
        assertTrue(shown.toString(), shown.contains("Smartphone"));
        assertTrue(shown.toString(), shown.contains("Electronics -> Phones"));
        // The row must show the stored epoch seconds 1799971200 as MM/dd/yyyy; multiplying by 1000
        // gives the milliseconds Date takes.
        assertTrue(shown.toString(), shown.contains(new SimpleDateFormat("MM/dd/yyyy").format(new Date(1799971200L * 1000))));

        row.findViewById(R.id.wishUpdate).performClick();
        // The latest dialog is the edit dialog that the row's update button just opened.
        Dialog edit = ShadowDialog.getLatestDialog();
        fillEdit(edit, "Smartphone X/2");
        edit.findViewById(R.id.submitWishUpdate).performClick();
        waitFor(() -> string(R.string.wish_update_status_ok).equals(ShadowToast.getTextOfLatestToast()));

        // The edit shows in the list only after the next sync, so the screen is left and reopened.
        pager = reopenAfterSync(pager);
        row = row(pager.findViewById(R.id.product_list_my), 0);
        shown = texts(row);
        assertTrue(shown.toString(), shown.contains("Smartphone X/2"));
        // fillEdit chose Electronics -> Laptops, which replaces the category shown before.
        assertTrue(shown.toString(), shown.contains("Electronics -> Laptops"));

        // The delete is confirmed with the alert's negative button, as this dialog wires it.
        row.findViewById(R.id.wishDelete).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> string(R.string.wish_delete_status_ok).equals(ShadowToast.getTextOfLatestToast()));

        pager = reopenAfterSync(pager);
        ListView list = pager.findViewById(R.id.product_list_my);
        // An emptied list may have no adapter at all, so either state is accepted.
        assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
    }

    /** The edit dialog opened again for the same wish counts only the dates picked in it. */
    @Test
    public void reopenedEditDialogAsksForItsOwnDates() throws Exception {
        ViewPagerWishActivity pager = openRow(hub(), R.id.menu_nav3);
        View row = row(pager.findViewById(R.id.product_list_my), 0);
        row.findViewById(R.id.wishUpdate).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        // Both dates are set in the first dialog, which is then cancelled; the reopened one gets
        // only a name and spinners and must refuse and stay open, so dates from the first dialog
        // are not carried over.
        clickText(first.findViewById(R.id.datePickerUpdateWishFrom), "10");
        clickText(first.findViewById(R.id.datePickerUpdateWishTo), "20");
        first.cancel();

        row.findViewById(R.id.wishUpdate).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.text_wish_update)).setText("Smartphone X");
        select((Spinner) edit.findViewById(R.id.wishUpdateSpinnerCategory), "Electronics");
        select((Spinner) edit.findViewById(R.id.wishUpdateSpinnerSubCategory), "Laptops");
        edit.findViewById(R.id.submitWishUpdate).performClick();
        assertEquals(string(R.string.profile_all_forms_have_been_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
    }

    /** The wish screen left while an edit is sent: the reply still says the wish was saved. */
    @Test
    public void editReplyAfterLeavingTheWishScreenIsShown() throws Exception {
        MainActivity main = hub();
        main.findViewById(R.id.menu_nav3).performClick();
        // The controller is kept so the activity can be taken through pause, stop and destroy
        // while the edit is in flight.
        ActivityController<ViewPagerWishActivity> pager = Robolectric.buildActivity(ViewPagerWishActivity.class,
                started(ViewPagerWishActivity.class)).setup();
        idle();
        row(pager.get().findViewById(R.id.product_list_my), 0).findViewById(R.id.wishUpdate).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        fillEdit(edit, "Smartphone X");
        edit.findViewById(R.id.submitWishUpdate).performClick();
        // The screen is destroyed before the reply, yet the ok toast must still appear.
        pager.pause().stop().destroy();
        waitFor(() -> string(R.string.wish_update_status_ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSecondMyWishesListLeavesTheFirstItsRows() throws Exception {
        MainActivity main = hub();
        ListView first = openRow(main, R.id.menu_nav3).findViewById(R.id.product_list_my);
        // row waits until the first list is filled, so the extra wish is stored only after it has
        // loaded.
        row(first, 0);
        // A wish arrives before the second screen opens.
        App.getDBInstance().setWish(2, 2, 22, "Kettle", "1799971200", 1);
        // The second list must reach two rows while the first keeps its single Smartphone row, so
        // each screen keeps the rows it loaded.
        row(openRow(main, R.id.menu_nav3).findViewById(R.id.product_list_my), 1);
        assertEquals(1, first.getAdapter().getCount());
        assertTrue(texts(row(first, 0)).contains("Smartphone"));
    }

    @Test
    public void proposalsShowProductsAndFaqAnswerGoesBackToTheList() throws Exception {
        ViewPagerWishActivity pager = openRow(hub(), R.id.menu_nav2);
        View product = row(pager.findViewById(R.id.product_list_full), 0);
        assertEquals("Smartphone A5", ((TextView) product.findViewById(R.id.productName)).getText().toString());
        assertEquals("Fashion House", ((TextView) product.findViewById(R.id.partnerNameProductList)).getText().toString());
        ImageView logo = product.findViewById(R.id.productLogoImage);
        // The logo loads asynchronously, so the test polls until a BitmapDrawable is set.
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);

        pager.findViewById(R.id.wish_layout_lv_help).performClick();
        idle();
        ListView questions = pager.findViewById(R.id.frame_question_wish_container).findViewById(R.id.questions_list);
        View first = row(questions, 0);
        assertTrue(texts(first).contains("How do I add a wish?"));
        questions.performItemClick(first, 0, 0);
        idle();
        assertEquals("How do I add a wish?", ((TextView) pager.findViewById(R.id.answer_title)).getText().toString());
        assertTrue(((TextView) pager.findViewById(R.id.answer)).getText().toString().startsWith("Open Wishes"));

        // Back from an answer returns to the questions list inside the same activity instead of
        // finishing it.
        pager.onBackPressed();
        idle();
        assertFalse("Back from an answer stays on the wish screen", pager.isFinishing());
        assertNotNull(pager.findViewById(R.id.frame_question_wish_container).findViewById(R.id.questions_list));
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in, starts MainActivity and opens drawer position 6, the wish hub. */
    private static MainActivity hub() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        main.displayView(6);
        waitFor(() -> main.findViewById(R.id.menu_nav1) != null);
        // getNextStartedActivity removes what it returns, so the empty loop drains intents from
        // sign-in and startup.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what started before
        }
        return main;
    }

    /** Taps a hub row and starts the wish screen it asks for. */
    private static ViewPagerWishActivity openRow(MainActivity main, int row) throws Exception {
        // Drains pending intents first, so started below sees the intent from this click.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what started before
        }
        main.findViewById(row).performClick();
        ViewPagerWishActivity pager = Robolectric.buildActivity(ViewPagerWishActivity.class,
                started(ViewPagerWishActivity.class)).setup().get();
        // Idling runs the pager's posted setup before callers read its pages.
        idle();
        return pager;
    }

    /** Leaves the wish screen with Back (MainActivity syncs and shows the hub), then opens "my wishes". */
    private static ViewPagerWishActivity reopenAfterSync(ViewPagerWishActivity pager) throws Exception {
        // Back asks for MainActivity, which runs a sync; the wait lasts until its dialog has been
        // shown and closed and the hub row exists.
        pager.onBackPressed();
        Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
        waitFor(() -> ShadowDialog.getShownDialogs().contains(App.getInstance().dialog)
                && !App.getInstance().dialog.isShowing()
                && App.getMainActivityInstance().findViewById(R.id.menu_nav3) != null);
        // The current MainActivity is taken from App rather than from the activity just built,
        // which is not kept.
        return openRow(App.getMainActivityInstance(), R.id.menu_nav3);
    }

    /** The next started activity, which must be of the given class. */
    private static Intent started(Class<?> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent await(ViewPagerWishActivity from, Class<?> type) throws Exception {
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] found = new Intent[1];
        // Polls the wish screen's own started intents until one arrives, then checks its class.
        waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String string(int id) {
        return App.getAppContext().getString(id);
    }

    /** Picks the spinner entry with the given text, as a tap in its list does. */
    /** Fills a wish's edit dialog: the name, Electronics -> Laptops, from the 10th to the 20th. */
    private static void fillEdit(Dialog edit, String name) throws Exception {
        ((EditText) edit.findViewById(R.id.text_wish_update)).setText(name);
        // The day cells are found by their texts "10" and "20" inside each picker view.
        select((Spinner) edit.findViewById(R.id.wishUpdateSpinnerCategory), "Electronics");
        select((Spinner) edit.findViewById(R.id.wishUpdateSpinnerSubCategory), "Laptops");
        clickText(edit.findViewById(R.id.datePickerUpdateWishFrom), "10");
        clickText(edit.findViewById(R.id.datePickerUpdateWishTo), "20");
    }

    private static void select(Spinner spinner, String label) throws Exception {
        // The position is looked up again after the wait rather than kept from inside it.
        waitFor(() -> position(spinner, label) >= 0);
        spinner.setSelection(position(spinner, label));
        // Idling lets the spinner's selection listener run before the next step.
        idle();
    }

    private static int position(Spinner spinner, String label) {
        // A null adapter returns -1, which keeps the waitFor in select polling.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a date field and sets the date in the picker dialog it opens. */
    private static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        // The cast assumes the field's click opened a DatePickerDialog; any other dialog throws
        // ClassCastException.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The date is applied only through the positive button.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Clicks the first clickable view under root showing the given text. */
    private static void clickText(View root, String text) {
        // A match must be a clickable TextView whose text equals the label exactly.
        if (root instanceof TextView && root.isClickable() && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                // Only the first child whose texts contain the label is searched; if that branch
                // has no clickable match, nothing is clicked and no error is raised.
                if (texts(child).contains(text)) {
                    clickText(child, text);
                    return;
                }
            }
        }
    }

    /** The row the list shows at a position (its child once laid out, else the adapter's view). */
    static View row(ListView list, int position) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // The child index is taken relative to the first visible position; a row that isn't laid
        // out comes from the adapter's getView as a new view.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        return child != null ? child : list.getAdapter().getView(position, null, list);
    }

    /** A server that takes the connection and never answers: add, edit and delete end in the timeout code. */
    @Test
    public void silentServerTimesOutWishRequests() throws Exception {
        signIn();
        // Add, update and delete each run against the silent server and must each end in 290.
        assertEquals(290, statusFromSilentServer(codes -> App.getInstance().sendWishList(codes, 1, 2, 1700000000L, 1800000000L, "shoes")));
        assertEquals(290, statusFromSilentServer(codes -> App.getInstance().sendWishUpdate(codes, 1, 1, 2, 1700000000L, 1800000000L, "shoes")));
        assertEquals(290, statusFromSilentServer(codes -> App.getInstance().sendWishDelete(codes, 1)));
    }
}
