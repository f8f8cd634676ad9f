/*
 * Checks the advertising banners on MainActivity, PushActivity, ShareActivity and on a main screen
 * reached back from PartnersServicesActivity. useBanner finds whichever of a screen's two banner
 * slots is visible and checks its id against the page's list. It then clicks submit, expecting an
 * ACTION_VIEW intent to serverBase/promo/<id> and one more click counted by StubServer, and
 * finally closes the slot. Navigation is followed by reading each next started activity and
 * building that activity from the same intent.
 */
package by.pritetro.admin.client;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.MainActivity;
import by.pritetro.admin.client.views.activities.PartnersServicesActivity;
import by.pritetro.admin.client.views.activities.PushActivity;
import by.pritetro.admin.client.views.activities.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Banners: each screen shows one of its page's banners; submit opens it and is counted; close hides it. */
public class BannerTest extends AppTestCase {

    @Test
    public void bannersOnMainPushAndShare() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        useBanner(main, Arrays.asList(1, 2));   // page "0", home

        main.findViewById(R.id.pushLogo).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), next.getComponent().getClassName());
        PushActivity push = Robolectric.buildActivity(PushActivity.class, next).setup().get();
        useBanner(push, Arrays.asList(1, 2, 4));   // page "9"

        push.onBackPressed();
        // Back from PushActivity starts a new MainActivity instead of resuming the old one, so the
        // test builds it from that intent.
        MainActivity back = Robolectric.buildActivity(MainActivity.class, shadowOf(push).getNextStartedActivity()).setup().get();
        back.findViewById(R.id.actionsLogo).performClick();
        next = shadowOf(back).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        useBanner(share, Arrays.asList(1, 2, 3));   // page "10"
    }

    @Test
    public void mainShowsTheBannerOfThePageItReturnsTo() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        // Banner 1 withdrawn: page "0" then has only banner 2, page "4" only banner 4.
        App.getDBInstance().setAdvertising(1, 0, "", "", "", "[\"0\"]", 0);

        // Drawer item 4 shows the services grid; its children appear only after loading, hence the
        // wait.
        main.onDrawerItemSelected(null, 4);
        waitFor(() -> main.findViewById(R.id.service_list) != null
                && ((GridView) main.findViewById(R.id.service_list)).getChildCount() > 0);
        GridView services = main.findViewById(R.id.service_list);
        // Clicking the first service opens PartnersServicesActivity, whose back press then starts
        // MainActivity again.
        services.performItemClick(services.getChildAt(0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PartnersServicesActivity.class.getName(), next.getComponent().getClassName());

        PartnersServicesActivity partners = Robolectric.buildActivity(PartnersServicesActivity.class, next).setup().get();
        partners.onBackPressed();
        MainActivity back = Robolectric.buildActivity(MainActivity.class, shadowOf(partners).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, back.findViewById(R.id.layoutAdvertisement1).getVisibility());
        // Slot 1 is expected here, holding the one banner that page still has after the change
        // above.
        assertEquals("4", ((TextView) back.findViewById(R.id.idAdvertisement1)).getText().toString());
    }

    /** The shown banner is one of the page's; submit opens its URL and the server counts it; close hides it. */
    private void useBanner(Activity screen, List<Integer> pageBanners) throws Exception {
        // Exactly one slot is expected visible: slot 0 if it is, otherwise slot 1, which the next
        // assertion then checks.
        int n = screen.findViewById(R.id.layoutAdvertisement0).getVisibility() == View.VISIBLE ? 0 : 1;
        View layout = screen.findViewById(n == 0 ? R.id.layoutAdvertisement0 : R.id.layoutAdvertisement1);
        assertEquals(View.VISIBLE, layout.getVisibility());
        int id = Integer.parseInt(((TextView) screen.findViewById(n == 0 ? R.id.idAdvertisement0
                : R.id.idAdvertisement1)).getText().toString());
        // Printed so a run's output shows which of its page's banners each screen chose.
        System.out.println(screen.getClass().getSimpleName() + " shows banner " + id);
        assertTrue(pageBanners.contains(id));

        // The count is taken before submit so the wait below looks for exactly one more, for
        // example 3 before and 4 after.
        int before = clicks(id);
        screen.findViewById(n == 0 ? R.id.submitAdvertisement0 : R.id.submitAdvertisement1).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(serverBase + "/promo/" + id, open.getDataString());
        // The click reaches the server apart from opening the URL, so its count is waited for.
        waitFor(() -> clicks(id) == before + 1);

        screen.findViewById(n == 0 ? R.id.closeAdvertisement0 : R.id.closeAdvertisement1).performClick();
        // Close sets GONE, so the slot takes no space in the layout.
        assertEquals(View.GONE, layout.getVisibility());
    }

    private static int clicks(int id) {
        // A banner never clicked has no entry, which counts as 0.
        Integer n = StubServer.bannerClicks().get(id);
        return n == null ? 0 : n;
    }

    /** A server that takes the connection and never answers: the click statistic ends in the timeout code. */
    @Test
    public void silentServerTimesOutTheClickStatistic() throws Exception {
        signIn();
        // sendAdvertisement reports its status through codes; statusFromSilentServer returns the
        // status the call ended in.
        assertEquals(290, statusFromSilentServer(codes -> App.getInstance().sendAdvertisement(codes, "1")));
    }
}
