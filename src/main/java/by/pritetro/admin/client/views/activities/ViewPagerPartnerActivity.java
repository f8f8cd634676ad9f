/*
 * Shows one partner's details as a five-page swipeable screen with a row of tab buttons above the
 * pages. On creation it reads the selected partner's row and first share row from the database
 * into static App fields, then builds the pager with five fragments: info, actions, rating, map
 * and contacts, in that page order. Swipes and tab taps both go through displayView, which moves
 * the pager and highlights the matching tab icon, so setupViewPager, displayView and onClick must
 * keep the same index order. Back navigation picks the target screen from an App value, and a
 * finishing pause releases views, fragments and App strings.
 */
package by.pritetro.admin.client.views.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.adapters.ViewPagerAdapter;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.fragments.FragmentPartnerActions;
import by.pritetro.admin.client.views.fragments.FragmentPartnerContacts;
import by.pritetro.admin.client.views.fragments.FragmentPartnerInfo;
import by.pritetro.admin.client.views.fragments.FragmentPartnerMap;
import by.pritetro.admin.client.views.fragments.FragmentPartnerRaiting;

import java.text.DecimalFormat;

/**
 * Acts as the one click listener for the five tab layouts; onClick tells them apart by view id.
 */
public class ViewPagerPartnerActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Holds the application context from App, not this activity; it is nulled in onPause along
     * with the views.
     */
    private Context context;
    private Toolbar mToolbar;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    /**
     * Tab buttons; each one's click is mapped in onClick to a page index from 0 (info) to 4
     * (contacts).
     */
    private LinearLayout viewpagerInfo, viewpagerActions, viewpagerRaiting, viewpagerMap, viewpagerContacts;
    /**
     * Tab icons, one per tab in the same order; displayView swaps each between its plain drawable
     * and its selected drawable.
     */
    private ImageView viewpagerImgInfo, viewpagerImgActions, viewpagerImgRaiting, viewpagerImgMap, viewpagerImgContacts;


    /**
     * Kept in fields, not only inside the adapter, so that onPause can call destroy on each of
     * them when the screen finishes.
     */
    private FragmentPartnerInfo fragmentPartnerInfo;
    private FragmentPartnerContacts fragmentPartnerContacts;
    private FragmentPartnerMap fragmentPartnerMap;
    private FragmentPartnerRaiting fragmentPartnerRaiting;
    private FragmentPartnerActions fragmentPartnerActions;

    /**
     * Shared database adapter taken from App; getData uses it, and onPause only drops this
     * reference.
     */
    private DatabaseAdapter dbAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_view_pager_partner);
            // Sets a static flag in App each time the screen is created; nothing in this class
            // resets it.
            App.getBackVP = true;
            context = App.getAppContext();

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            // The up arrow is routed to onBackPressed, so the toolbar arrow and the system back
            // key take the same navigation path.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewpagerInfo = (LinearLayout) findViewById(R.id.viewpagerInfo);
            viewpagerActions = (LinearLayout) findViewById(R.id.viewpagerActions);
            viewpagerRaiting = (LinearLayout) findViewById(R.id.viewpagerRaiting);
            viewpagerMap = (LinearLayout) findViewById(R.id.viewpagerMap);
            viewpagerContacts = (LinearLayout) findViewById(R.id.viewpagerContacts);

            viewpagerImgInfo = (ImageView) findViewById(R.id.viewpagerImgInfo);
            viewpagerImgActions = (ImageView) findViewById(R.id.viewpagerImgActions);
            viewpagerImgRaiting = (ImageView) findViewById(R.id.viewpagerImgRaiting);
            viewpagerImgMap = (ImageView) findViewById(R.id.viewpagerImgMap);
            viewpagerImgContacts = (ImageView) findViewById(R.id.viewpagerImgContacts);

            viewpagerInfo.setOnClickListener(this);
            viewpagerActions.setOnClickListener(this);
            viewpagerRaiting.setOnClickListener(this);
            viewpagerMap.setOnClickListener(this);
            viewpagerContacts.setOnClickListener(this);

            // Must be assigned before getData runs, since getData queries through this adapter.
            dbAdapter = App.getDBInstance();

            // Runs before setupViewPager, so the static App partner and share fields are already
            // filled when the fragments are created.
            getData();

            // Registered before the adapter is set. Setting the adapter and then item 0 does not
            // fire onPageSelected, because 0 is already the current item, so displayView(0) below sets the
            // initial icons.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    displayView(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            setupViewPager(viewPager);

            displayView(0);

        } catch (Exception e) {
            // Any Exception or Error in onCreate is printed and swallowed, so the activity stays
            // open with whatever had been set up before the failure.
            e.printStackTrace();
            System.out.println("KeyCardExp ViewPagerPartnerActivity onCreate(): " + e.toString());
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError ViewPagerPartnerActivity onCreate(): " + error.toString());
        }
    }

    /**
     * Selects page position and sets each tab icon so only the matching tab shows its selected
     * drawable. Called from tab clicks, from the pager's onPageSelected and once from onCreate.
     * Positions outside 0 to 4 fall through the switch and change nothing.
     */
    public void displayView(int position){
        try{
            switch (position){
                case 0:
                    // For example, displayView(2) moves to the rating page and sets icon_rejting_1
                    // on its tab while the other four tabs get their plain icons. When this runs
                    // from onPageSelected, setCurrentItem targets the page already selected.
                    viewPager.setCurrentItem(0);

                    viewpagerImgInfo.setImageResource(R.drawable.icon_partners_1);
                    viewpagerImgActions.setImageResource(R.drawable.icon_akcija);
                    viewpagerImgRaiting.setImageResource(R.drawable.icon_rejting);
                    viewpagerImgMap.setImageResource(R.drawable.icon_map2);
                    viewpagerImgContacts.setImageResource(R.drawable.icon_kontakt);

                    break;
                case 1:
                    viewPager.setCurrentItem(1);

                    viewpagerImgInfo.setImageResource(R.drawable.icon_partners);
                    viewpagerImgActions.setImageResource(R.drawable.icon_akcija_1);
                    viewpagerImgRaiting.setImageResource(R.drawable.icon_rejting);
                    viewpagerImgMap.setImageResource(R.drawable.icon_map2);
                    viewpagerImgContacts.setImageResource(R.drawable.icon_kontakt);

                    break;
                case 2:
                    viewPager.setCurrentItem(2);

                    viewpagerImgInfo.setImageResource(R.drawable.icon_partners);
                    viewpagerImgActions.setImageResource(R.drawable.icon_akcija);
                    viewpagerImgRaiting.setImageResource(R.drawable.icon_rejting_1);
                    viewpagerImgMap.setImageResource(R.drawable.icon_map2);
                    viewpagerImgContacts.setImageResource(R.drawable.icon_kontakt);

                    break;
                case 3:
                    viewPager.setCurrentItem(3);

                    viewpagerImgInfo.setImageResource(R.drawable.icon_partners);
                    viewpagerImgActions.setImageResource(R.drawable.icon_akcija);
                    viewpagerImgRaiting.setImageResource(R.drawable.icon_rejting);
                    viewpagerImgMap.setImageResource(R.drawable.icon_map_1);
                    viewpagerImgContacts.setImageResource(R.drawable.icon_kontakt);

                    break;
                case 4:
                    viewPager.setCurrentItem(4);

                    viewpagerImgInfo.setImageResource(R.drawable.icon_partners);
                    viewpagerImgActions.setImageResource(R.drawable.icon_akcija);
                    viewpagerImgRaiting.setImageResource(R.drawable.icon_rejting);
                    viewpagerImgMap.setImageResource(R.drawable.icon_map2);
                    viewpagerImgContacts.setImageResource(R.drawable.icon_kontakt_1);

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp ViewPagerPartnerActivity displayView(): " + e.toString());
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError ViewPagerPartnerActivity displayView(): " + error.toString());
        }
    }

    /**
     * Copies the selected partner's row and its first share row into static App fields. It only
     * writes fields; the pages are not refreshed, so it must run before the fragments read them.
     */
    public void getData(){
        try{
            //partner
            Cursor cursorPartner = dbAdapter.getPartner(App.getInstance().getSelectPartnerId());
            // Only the first row is read. With no row, the App partner fields keep whatever values
            // an earlier call left in them.
            if (cursorPartner != null && cursorPartner.moveToFirst()){
                Log.d("test199", "0");
                // Columns are looked up by name, so the query's column order does not matter, but
                // each name must match the table exactly.
                int id_idx = cursorPartner.getColumnIndex("id");
                int name_idx = cursorPartner.getColumnIndex("name");
                int description_idx = cursorPartner.getColumnIndex("description");
                int address_idx = cursorPartner.getColumnIndex("address");
                int site_idx = cursorPartner.getColumnIndex("site");
                int logo_idx = cursorPartner.getColumnIndex("logo");
                int lon_idx = cursorPartner.getColumnIndex("lon");
                int lat_idx = cursorPartner.getColumnIndex("lat");
                int worktime_idx = cursorPartner.getColumnIndex("worktime");
                int workdays_idx = cursorPartner.getColumnIndex("workdays");
                int category_id_idx = cursorPartner.getColumnIndex("category_id");
                int subccategory_id_idx = cursorPartner.getColumnIndex("subcategory_id");
                int discount_idx = cursorPartner.getColumnIndex("discount");
                int phone_idx = cursorPartner.getColumnIndex("phone");
                int phone2_idx = cursorPartner.getColumnIndex("phone2");
                int favorite_idx = cursorPartner.getColumnIndex("favourite");
                int status_idx = cursorPartner.getColumnIndex("status");
                int raiting_idx = cursorPartner.getColumnIndex("raiting");
                int service_id_idx = cursorPartner.getColumnIndex("service_id");

                App.partner_id = cursorPartner.getInt(id_idx);
                App.partner_name = cursorPartner.getString(name_idx);
                App.partner_description = cursorPartner.getString(description_idx);
                App.partner_address = cursorPartner.getString(address_idx);
                App.partner_site = cursorPartner.getString(site_idx);
                App.partner_logo = cursorPartner.getString(logo_idx);
                App.partner_lon = cursorPartner.getString(lon_idx);
                App.partner_lat = cursorPartner.getString(lat_idx);
                App.partner_worktime = cursorPartner.getString(worktime_idx);
                App.partner_workdays = cursorPartner.getString(workdays_idx);
                App.partner_category_id = cursorPartner.getInt(category_id_idx);
                App.partner_subcategory_id = cursorPartner.getInt(subccategory_id_idx);
                // The pattern keeps at most two decimals and drops trailing zeros: 10.0 becomes
                // "10", 12.5 becomes "12.5", 7.456 becomes "7.46". The separator follows the
                // default locale, so some locales give "12,5".
                DecimalFormat discount_df = new DecimalFormat("#.##");
                App.partner_discount = discount_df.format(cursorPartner.getDouble(discount_idx));
                App.partner_phone = cursorPartner.getString(phone_idx);
                App.partner_phone2 = cursorPartner.getString(phone2_idx);
                App.partner_favourite = cursorPartner.getInt(favorite_idx);
                App.partner_status = cursorPartner.getInt(status_idx);
                // The rating is stored as a raw double, unlike the discount, which is stored as
                // formatted text.
                App.partner_raiting = cursorPartner.getDouble(raiting_idx);
                App.partner_service_id = cursorPartner.getInt(service_id_idx);
            }
            // Closed whether or not a row was found, since a cursor with no rows is still open.
            if (cursorPartner != null) {
                cursorPartner.close();
            }

            //share
            Cursor share = dbAdapter.getShare(App.getInstance().getSelectPartnerId());
            if(share != null) {
                // An empty but non-null result leaves every App share field, share_id included, at
                // its earlier value.
                if (share.getCount() > 0 && share.moveToFirst()) {
                    Log.d("test199", "1");
                    int id_idx = share.getColumnIndex("id");
                    int partner_id_idx = share.getColumnIndex("partner_id");
                    int header_idx = share.getColumnIndex("header");
                    int logo_idx = share.getColumnIndex("logo");
                    int discription_idx = share.getColumnIndex("discription");

                    App.share_id = share.getInt(id_idx);
                    App.share_partner_id = share.getInt(partner_id_idx);
                    App.share_header = share.getString(header_idx);
                    App.share_logo = share.getString(logo_idx);
                    App.share_discription = share.getString(discription_idx);
                }
                share.close();
            } else {
                App.share_id = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp ViewPagerPartnerActivity getData(): " + e.toString());
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError ViewPagerPartnerActivity getData(): " + error.toString());
        }
    }

    /**
     * Creates a new adapter on every call and fills it with new fragment instances. The order of
     * addFragment calls fixes the page index of each fragment and must match the cases in
     * displayView and onClick.
     */
    private void setupViewPager(ViewPager viewPger) {
        try{
            adapter = new ViewPagerAdapter(getSupportFragmentManager());

            // Clears the adapter's fragment list before filling it, so the pager starts with
            // exactly the five pages added below.
            adapter.clearFragments();

            fragmentPartnerInfo = new FragmentPartnerInfo();
            fragmentPartnerActions = new FragmentPartnerActions();
            fragmentPartnerRaiting = new FragmentPartnerRaiting();
            fragmentPartnerMap = new FragmentPartnerMap();
            fragmentPartnerContacts = new FragmentPartnerContacts();

            adapter.addFragment(fragmentPartnerInfo);
            adapter.addFragment(fragmentPartnerActions);
            adapter.addFragment(fragmentPartnerRaiting);
            adapter.addFragment(fragmentPartnerMap);
            adapter.addFragment(fragmentPartnerContacts);

            // Setting the adapter builds the pages; before this, setCurrentItem from displayView
            // has no pages to move to.
            viewPger.setAdapter(adapter);
            viewPger.setCurrentItem(0);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp ViewPagerPartnerActivity setupViewPager(): " + e.toString());
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError ViewPagerPartnerActivity setupViewPager(): " + error.toString());
        }
    }

    @Override
    public void onClick(View v) {
        try{
            switch (v.getId()){
                case R.id.viewpagerInfo:
                    displayView(0);
                    break;
                case R.id.viewpagerActions:
                    displayView(1);
                    break;
                case R.id.viewpagerRaiting:
                    displayView(2);
                    break;
                case R.id.viewpagerMap:
                    displayView(3);
                    break;
                case R.id.viewpagerContacts:
                    displayView(4);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp ViewPagerPartnerActivity onClick(): " + e.toString());
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError ViewPagerPartnerActivity onClick(): " + error.toString());
        }
    }

    @Override
    public void onBackPressed() {
        try{
            // Runs first, so the default back handling (normally finishing this activity) happens
            // before the explicit navigation below.
            super.onBackPressed();
            viewPager.setAdapter(null);
            adapter.clearFragments();
            // Sets a flag in App on every back press, before the target screen is chosen.
            App.getInstance().setBackWithoutSend(true);
            if (App.getInstance().getBackToServicesOrCategories() == 0) {
                Intent intent = new Intent(ViewPagerPartnerActivity.this, PartnersCategoryActivity.class);
                // CLEAR_TOP with NEW_TASK brings back an existing instance of the target screen
                // and removes the activities above it instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else if (App.getInstance().getBackToServicesOrCategories() == 1) {
                Intent intent = new Intent(ViewPagerPartnerActivity.this, PartnersServicesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else if (App.getInstance().getBackToServicesOrCategories() == 2) {
                viewPager.setAdapter(null);
                adapter.clearFragments();
                App.getInstance().setBackToMainActivityFragment(0);
                Intent intent = new Intent(ViewPagerPartnerActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp ViewPagerPartnerActivity onBackPressed(): " + e.toString());
        } catch (Error error) {
            error.printStackTrace();
            System.out.println("KeyCardExpError ViewPagerPartnerActivity onBackPressed(): " + error.toString());
        }

    }

    /**
     * When the screen is finishing, releases the pager, the adapter, the views and the fragments.
     * After this, displayView, onClick and onBackPressed hit null fields, and their own catch
     * blocks only log this. A pause that does not finish (a dialog on top) keeps them, so the
     * screen works again when it resumes; onStop finishes the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Only a finishing activity is released; a plain pause returns here with every field left
        // intact.
        if (!isFinishing()) {
            return;
        }

        // The icons' drawing caches are dropped before the views are nulled below.
        viewpagerImgInfo.destroyDrawingCache();
        viewpagerImgActions.destroyDrawingCache();
        viewpagerImgRaiting.destroyDrawingCache();
        viewpagerImgMap.destroyDrawingCache();
        viewpagerImgContacts.destroyDrawingCache();


        // The adapter is detached from the pager before its fragment list is cleared, so the pager
        // no longer refers to fragments being removed.
        viewPager.setAdapter(null);
        adapter.clearFragments();

        mToolbar = null;
        context = null;
        viewPager = null;
        adapter = null;
        viewpagerInfo = null;
        viewpagerActions = null;
        viewpagerRaiting = null;
        viewpagerMap = null;
        viewpagerContacts = null;
        viewpagerImgInfo = null;
        viewpagerImgActions = null;
        viewpagerImgRaiting = null;
        viewpagerImgMap = null;
        viewpagerImgContacts = null;
        dbAdapter = null;

        // Only the String fields are nulled; the numeric App partner and share fields, share_id
        // included, keep their values until the next getData.
        App.partner_name = null;
        App.partner_description = null;
        App.partner_address = null;
        App.partner_site = null;
        App.partner_logo = null;
        App.partner_lon = null;
        App.partner_lat = null;
        App.partner_worktime = null;
        App.partner_workdays = null;
        App.partner_phone = null;
        App.partner_phone2 = null;

        App.share_header = null;
        App.share_logo = null;
        App.share_discription = null;

        // Uses the fragment fields rather than the adapter, whose list was cleared above.
        fragmentPartnerInfo.destroy();
        fragmentPartnerContacts.destroy();
        fragmentPartnerMap.destroy();
        fragmentPartnerRaiting.destroy();
        fragmentPartnerActions.destroy();

        fragmentPartnerInfo = null;
        fragmentPartnerContacts = null;
        fragmentPartnerMap = null;
        fragmentPartnerRaiting = null;
        fragmentPartnerActions = null;



    }

    /**
     * Because onPause has already run by now, an activity that was not finishing at pause time
     * skipped the release block in onPause, and that block does not run for this instance
     * afterwards.
     */
    @Override
    public void onStop() {
        // Leaving the screen ends the activity, so it is never shown again.
        finish();
        super.onStop();
    }

    /**
     * Calls finish after the activity is already being destroyed, then asks for a garbage
     * collection twice; both gc calls are only requests that the runtime may ignore.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
        System.gc();
        Runtime.getRuntime().gc();
    }
}
