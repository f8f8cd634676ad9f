/*
 * Robolectric tests of the promotions screens. The main activity's promotions icon starts
 * ShareActivity, whose list is filled from the stored promotions. Tapping a row swaps in the
 * detail fragment tagged FragmentShareAction. The first Back returns to the list fragment tagged
 * FragmentShare, and the second leaves for MainActivity. Each test signs in and starts the
 * signed-in main activity through AppTestCase helpers, and the shown helper decides whether a
 * tagged fragment is really on screen. Further tests check that two open screens each keep their
 * own rows, and that empty tables give toasts instead of screens.
 */
package by.pritetro.admin.client;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.MainActivity;
import by.pritetro.admin.client.views.activities.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Promotions: the toolbar's promotions icon, the list, a promotion with its partner, Back. */
public class PromotionsTest extends AppTestCase {

    @Test
    public void promotionListDetailAndBack() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        main.findViewById(R.id.actionsLogo).performClick();
        // Under Robolectric the click opens no activity. The started Intent is recorded, popped
        // here and passed to buildActivity, so ShareActivity gets the same extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().visible().get();
        RecyclerView list = share.findViewById(R.id.shares_menu_list);
        // Two rows are expected from the stored promotions. Waiting keeps the test from reading
        // the list before its row views exist.
        waitFor(() -> list.getChildCount() == 2);

        list.getChildAt(0).findViewById(R.id.share_layout).performClick();
        waitFor(() -> shown(share, "FragmentShareAction"));
        List<String> detail = texts(share.getSupportFragmentManager().findFragmentByTag("FragmentShareAction").getView());
        System.out.println("Promotion: " + detail);
        assertTrue(detail.contains("Second coffee free"));
        assertTrue(detail.contains("http://coffee-bean.example"));
        assertTrue(detail.contains("08:00-22:00"));
        assertTrue(detail.contains("Nezavisimosti Ave 19, Minsk"));
        // Both phone numbers sit in one text view, joined by a newline, so the whole string is
        // matched.
        assertTrue(detail.contains("+375 17 200-00-01\n+375 29 200-00-01"));
        assertEquals(View.VISIBLE, share.findViewById(R.id.partnerActionsLogoPartner).getVisibility());

        // The first Back only pops the detail, so the activity must not be finishing. The second
        // Back starts MainActivity and finishes.
        share.onBackPressed();
        waitFor(() -> !shown(share, "FragmentShareAction") && shown(share, "FragmentShare"));
        assertFalse(share.isFinishing());

        share.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());
    }

    @Test
    public void twoPromotionScreensKeepTheirOwnListAndDetail() throws Exception {
        signIn();
        startSignedIn();
        ShareActivity first = Robolectric.buildActivity(ShareActivity.class).setup().visible().get();
        RecyclerView list = first.findViewById(R.id.shares_menu_list);
        waitFor(() -> list.getChildCount() == 2);
        // A promotion arrives before the second screen opens.
        App.getDBInstance().setShare(9, 1, "Tea for two", "", "Two teas for the price of one.", 1);
        // The second screen reads the table after the insert and shows three rows, while the first
        // still holds its two, so each screen keeps its own adapter data.
        ShareActivity second = Robolectric.buildActivity(ShareActivity.class).setup().visible().get();
        assertEquals(3, ((RecyclerView) second.findViewById(R.id.shares_menu_list)).getAdapter().getItemCount());

        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.share_layout).performClick();
        waitFor(() -> shown(first, "FragmentShareAction"));
        // Opening a detail on the first screen must leave the second screen's fragments untouched.
        assertFalse(shown(second, "FragmentShareAction"));
    }

    @Test
    public void emptyTablesGiveToastsNotScreens() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        // With both tables cleared, the two toolbar icons must each show their empty-list toast,
        // and the main activity stays open.
        App.getDBInstance().databaseClearTableShare();
        App.getDBInstance().databaseClearTablePush();

        main.findViewById(R.id.actionsLogo).performClick();
        assertEquals(main.getString(R.string.share_list_empty), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.pushLogo).performClick();
        assertEquals(main.getString(R.string.push_list_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    /**
     * A fragment counts as shown only if it is present, resumed and has a view. One that is still
     * attached but paused or torn down does not count.
     */
    static boolean shown(android.support.v4.app.FragmentActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isResumed() && f.getView() != null;
    }
}
