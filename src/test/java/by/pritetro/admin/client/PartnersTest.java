/*
 * Drives the partner screens under Robolectric the way a user reaches them: drawer positions 2 and
 * 4 open the category and best-deals fragments, taps on their tiles start the list activities, and
 * a tap on a list row starts the partner card. The tests find views through the shared helpers
 * below: `rows` and `texts` read the tiles, `tap` and `select` act on them, and `next` reads the
 * intent that was started. Because no activity launches another here, each next screen is built by
 * hand from the intent `next` returned. `idle` and `waitFor` let posted and background work land
 * before anything is read. App singletons carry the chosen category, subcategory and partner from
 * one screen to the next.
 */
package by.pritetro.admin.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.MainActivity;
import by.pritetro.admin.client.views.activities.PartnersCategoryActivity;
import by.pritetro.admin.client.views.activities.PartnersServicesActivity;
import by.pritetro.admin.client.views.activities.ViewPagerPartnerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Partners by category, best deals and the partner card, run from the drawer as a user does. */
public class PartnersTest extends AppTestCase {
    /** The labels the tile layouts put before the partner count. */
    static final String SHOPS = "Shops: ", PARTNERS = "Partners: ";

    @Test
    public void categoriesFilterAndOpenTheirPartners() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        main.displayView(2);
        View screen = screen(main, "FragmentCategoryOnly");
        AdapterView<?> grid = screen.findViewById(R.id.category_only_list);
        // `rows` flattens each tile into its texts, so four tiles give twelve entries: name,
        // label, partner count.
        assertEquals(Arrays.asList("Food and drinks", SHOPS, "2", "Clothing", SHOPS, "1", "Health and beauty", SHOPS, "1", "Auto", SHOPS, "1"),
                rows(grid));

        select(screen.findViewById(R.id.spinnerCategory), "Clothing");
        // Choosing a category narrows the grid to that category followed by its subcategories,
        // each still as three texts.
        assertEquals(Arrays.asList("Clothing", SHOPS, "1", "Men", SHOPS, "0", "Women", SHOPS, "1"), rows(grid));
        select(screen.findViewById(R.id.spinnerSubCategory), "Women");
        assertEquals(Arrays.asList("Women", SHOPS, "1"), rows(grid));

        select(screen.findViewById(R.id.spinnerSubCategory), "Men");
        tap(grid, "Men");
        // A tile whose count is 0 shows a toast and starts no activity, so `next` finds nothing.
        assertEquals(string(R.string.partner_shops_is_empty), ShadowToast.getTextOfLatestToast());
        assertNull(next(main));

        select(screen.findViewById(R.id.spinnerSubCategory), "Women");
        tap(grid, "Women");
        Intent next = next(main);
        assertEquals(PartnersCategoryActivity.class.getName(), next.getComponent().getClassName());
        // Moving on to the list closes the drawer screen, so coming back has to rebuild
        // MainActivity from the intent the list starts.
        assertTrue(main.isFinishing());
        PartnersCategoryActivity list = Robolectric.buildActivity(PartnersCategoryActivity.class, next).setup().get();
        assertEquals(Arrays.asList("Fashion House", string(R.string.moneyback_word) + " 12%"),
                rows(list.findViewById(R.id.category_list)));

        list.onBackPressed();
        // Back on the list starts MainActivity. The new instance must restore the chosen category
        // in the spinner and in the grid below.
        MainActivity back = Robolectric.buildActivity(MainActivity.class, next(list)).setup().get();
        idle();
        View again = screen(back, "FragmentCategoryOnly");
        assertEquals("Clothing", ((Spinner) again.findViewById(R.id.spinnerCategory)).getSelectedItem().toString());
        assertEquals(Arrays.asList("Clothing", SHOPS, "1", "Men", SHOPS, "0", "Women", SHOPS, "1"), rows(again.findViewById(R.id.category_only_list)));
    }

    @Test
    public void bestDealsListPartnersOfTheServiceAndFilterByCity() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        main.displayView(4);
        AdapterView<?> grid = screen(main, "FragmentBestdeals").findViewById(R.id.service_list);
        assertEquals(Arrays.asList("Top discounts", PARTNERS, "2", "Double moneyback", PARTNERS, "2", "New partners", PARTNERS, "1"), rows(grid));

        tap(grid, "Double moneyback");
        Intent next = next(main);
        assertEquals(PartnersServicesActivity.class.getName(), next.getComponent().getClassName());
        PartnersServicesActivity list = Robolectric.buildActivity(PartnersServicesActivity.class, next).setup().get();
        AdapterView<?> partners = list.findViewById(R.id.partners_for_services_list);
        // The partners arrive after `setup`, so the adapter stays null until they load; `rows`
        // would return an empty list before then.
        waitFor(() -> partners.getAdapter() != null);
        assertEquals(Arrays.asList("Neman Restaurant", "Moneyback 7%", "Route Fuel", "Moneyback 3%"), rows(partners));

        AutoCompleteTextView city = list.findViewById(R.id.spinnerCity);
        city.setText("Брест");
        // The city suggestions are filtered off the main thread. The test waits for the single
        // match before opening the drop-down.
        waitFor(() -> city.getAdapter().getCount() == 1);
        city.showDropDown();
        idle();
        // The suggestions are the list in the AutoCompleteTextView's popup.
        tap(first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class), "Брест");
        // Picking the city keeps only the partner located there, and the rows of the same list
        // view are replaced in place.
        assertEquals(Arrays.asList("Route Fuel", "Moneyback 3%"), rows(partners));

        list.onBackPressed();
        MainActivity back = Robolectric.buildActivity(MainActivity.class, next(list)).setup().get();
        idle();
        // Nine entries are three service tiles of three texts each, rebuilt by the new
        // MainActivity after back.
        assertEquals(9, rows(screen(back, "FragmentBestdeals").findViewById(R.id.service_list)).size());
    }

    /** Back before the loaded cities reach the screen: they leave the closed screen alone. */
    @Test
    public void backBeforeTheCitiesLoad() throws Exception {
        // Only `create` runs, so the screen never reaches resume while its cities load.
        PartnersServicesActivity list = Robolectric.buildActivity(PartnersServicesActivity.class).create().get();
        // The thread is read by its field name through reflection. Renaming the field makes this
        // throw `NoSuchFieldException`.
        Field cities = PartnersServicesActivity.class.getDeclaredField("threadRegions");
        cities.setAccessible(true);
        ((Thread) cities.get(list)).join();
        list.onBackPressed();
        // Running the posted results after back must not stop the screen from starting
        // MainActivity.
        idle();
        assertEquals(MainActivity.class.getName(), next(list).getComponent().getClassName());
    }

    @Test
    public void aSecondBestDealsScreenLeavesTheFirstItsRows() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        main.displayView(4);
        AdapterView<?> grid = screen(main, "FragmentBestdeals").findViewById(R.id.service_list);
        // A service arrives before the second screen opens.
        App.getDBInstance().setService(4, 0, "Weekend deals", "", 1);
        App.getInstance().setBackWithoutSend(true);
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        other.displayView(4);
        // Twelve entries are four tiles of three texts, the new service included.
        assertEquals(12, rows(screen(other, "FragmentBestdeals").findViewById(R.id.service_list)).size());
        // The first screen's grid must keep its own three tiles rather than take on the second
        // screen's data.
        assertEquals(Arrays.asList("Top discounts", PARTNERS, "2", "Double moneyback", PARTNERS, "2", "New partners", PARTNERS, "1"), rows(grid));
    }

    @Test
    public void partnerCardShowsItsFivePages() throws Exception {
        signIn();
        startSignedIn();
        ViewPagerPartnerActivity card = openCard(1, "Coffee Bean");
        View info = page(card, 0);
        shows(info, "Coffee house with fresh pastry.\n\nMoneyback on every cup.", "10");
        // The slider's pager is the first child of the `imageSlider` group, and its adapter holds
        // two images.
        ViewPager slider = (ViewPager) ((ViewGroup) info.findViewById(R.id.imageSlider)).getChildAt(0);
        assertEquals(2, slider.getAdapter().getCount());
        shows(slider, "Coffee Bean");

        // Each tab button switches the pager, and `page` waits until the pager shows that
        // position.
        card.findViewById(R.id.viewpagerActions).performClick();
        shows(page(card, 1), "Second coffee free", "Buy a coffee before noon and get the second one free.");
        card.findViewById(R.id.viewpagerRaiting).performClick();
        shows(page(card, 2), "4.33");
        card.findViewById(R.id.viewpagerMap).performClick();
        // Only the map page's container is checked, not its contents.
        assertTrue(page(card, 3).findViewById(R.id.map_container) != null);
        card.findViewById(R.id.viewpagerContacts).performClick();
        View contacts = page(card, 4);
        shows(contacts, "+375 17 200-00-01, +375 29 200-00-01",
                "Mon-Sun: 08:00-22:00", "http://coffee-bean.example",
                "Nezavisimosti Ave 19, Minsk\nPobediteley Ave 9, Minsk");
        contacts.findViewById(R.id.site_partner).performClick();
        // The site link starts an `ACTION_VIEW` intent carrying the partner's address exactly as
        // shown.
        Intent site = next(card);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://coffee-bean.example", site.getDataString());
        card.onBackPressed();
        // A second card for a partner without actions: its actions page shows the partner's name
        // and the empty-share string.
        card = openCard(1, "Neman Restaurant");
        card.findViewById(R.id.viewpagerActions).performClick();
        shows(page(card, 1), "Neman Restaurant", string(R.string.partner_share_is_empty));
        card.findViewById(R.id.viewpagerContacts).performClick();
        shows(page(card, 4), "+375 17 200-00-02");
    }

    /** A dialog over the card pauses it without stopping it; its tabs work again afterwards. */
    @Test
    public void partnerCardWorksAfterAPause() throws Exception {
        signIn();
        startSignedIn();
        App.getInstance().setSelectPartnerId(1);
        ActivityController<ViewPagerPartnerActivity> card = Robolectric.buildActivity(ViewPagerPartnerActivity.class).setup();
        // Pause followed by resume without stop, as a dialog over the card causes.
        card.pause().resume();
        card.get().findViewById(R.id.viewpagerContacts).performClick();
        shows(page(card.get(), 4), "+375 17 200-00-01, +375 29 200-00-01");
    }

    /** The category list of the given category, as its tile leaves it, and a tap on the partner's row. */
    static ViewPagerPartnerActivity openCard(int categoryId, String partner) throws Exception {
        // The card is built but its controller is dropped, so nothing here ends its lifecycle.
        return cardController(categoryId, partner).get();
    }

    /** The partner card as openCard opens it, with its controller to end it. */
    static ActivityController<ViewPagerPartnerActivity> cardController(int categoryId, String partner) throws Exception {
        // The list reads the category and subcategory from App rather than from an intent, so both
        // are set before it is built.
        App.getInstance().setIdCategory(categoryId);
        App.getInstance().setIdSubCategory(0);
        // Built without an intent, the list depends entirely on the App state set just above.
        PartnersCategoryActivity list = Robolectric.buildActivity(PartnersCategoryActivity.class).setup().get();
        tap(list.findViewById(R.id.category_list), partner);
        Intent next = next(list);
        assertEquals(ViewPagerPartnerActivity.class.getName(), next.getComponent().getClassName());
        // The card is built from the intent the row tap started, so whatever the list put in that
        // intent reaches the card.
        ActivityController<ViewPagerPartnerActivity> card = Robolectric.buildActivity(ViewPagerPartnerActivity.class, next).setup();
        idle();
        return card;
    }

    /** The view of the card's page at the position, once the pager shows it. */
    static View page(ViewPagerPartnerActivity card, int position) throws Exception {
        ViewPager pager = card.findViewById(R.id.viewpager);
        // Both conditions are needed: the pager must have moved to the position, and the fragment
        // the adapter returns for it must have created its view.
        waitFor(() -> pager.getCurrentItem() == position
                && ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView() != null);
        idle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** The next activity the screen started, past the permission requests of MainActivity. */
    static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Every call takes the next intent off the shadow's queue, so two calls never return the
        // same one. Permission requests that MainActivity starts are skipped, and null means
        // nothing else was started.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /**
     * Passes when every expected text appears anywhere under the view after trimming, whatever the
     * order or any extra texts. On failure the message lists what was seen.
     */
    static void shows(View view, String... expected) {
        List<String> seen = new ArrayList<>();
        for (String text : texts(view)) {
            seen.add(text.trim());
        }
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList(expected)));
    }

    /**
     * Waits until the fragment with the tag exists and has a view, then idles so posted work fills
     * that view.
     */
    static View screen(MainActivity main, String tag) throws Exception {
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The texts of each row of a list or grid, in order. */
    static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        // With no adapter yet the result is empty, so comparisons fail with a list mismatch
        // instead of a NullPointerException.
        if (list.getAdapter() == null) {
            return out;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(row(list, i)));
        }
        return out;
    }

    static View row(AdapterView<?> list, int position) {
        // A row on screen is read from its child view. For example, with the first visible
        // position at 3, position 5 is child 2.
        int child = position - list.getFirstVisiblePosition();
        if (child >= 0 && child < list.getChildCount()) {
            return list.getChildAt(child);
        }
        // A row that is off screen is built fresh by the adapter with no view to reuse, so rows
        // that were never laid out can still be read.
        return ((android.widget.Adapter) list.getAdapter()).getView(position, null, list);
    }

    /** A tap on the first row showing the label. */
    static void tap(AdapterView<?> list, String label) throws Exception {
        // Only the first row whose texts contain the label is clicked, so duplicate labels hit the
        // earlier row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (texts(row).contains(label)) {
                // The click passes the adapter's item id so that item-click listeners see the same
                // id a real tap gives.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        // The error lists all rows so a missing label shows what the list held instead.
        throw new AssertionError(label + " not in " + rows(list));
    }

    static void select(Spinner spinner, String label) throws Exception {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are matched by exact `toString`. If nothing matches, the spinner is left as it
            // was and the test fails.
            if (spinner.getItemAtPosition(i).toString().equals(label)) {
                spinner.setSelection(i);
                // Idling runs whatever the selection posted to the main looper before the test
                // reads the grid.
                idle();
                return;
            }
        }
        throw new AssertionError(label + " not in the spinner");
    }

    static void idle() {
        // Advances the main looper's clock by 200 ms and runs every task due by then, delayed ones
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
