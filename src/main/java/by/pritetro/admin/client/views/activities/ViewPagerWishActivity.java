/*
 * Runs a four-page wish screen: a ViewPager holds the add, my, proposal and help fragments. The
 * four layout buttons and page swipes both lead into displayView, which moves the pager, hides the
 * button for the page now shown and sets the toolbar title. onCreate builds the pager through
 * setupViewPager, then opens the page whose index is held in App's back-to-main-activity fragment
 * value. The toolbar arrow and the back button each store 6 in that same App value, then restart
 * MainActivity and finish. The back button and onDestroy also detach the adapter and clear its
 * fragments.
 */
package by.pritetro.admin.client.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.adapters.ViewPagerAdapter;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.fragments.FragmentWishAdd;
import by.pritetro.admin.client.views.fragments.FragmentWishHelp;
import by.pritetro.admin.client.views.fragments.FragmentWishMy;
import by.pritetro.admin.client.views.fragments.FragmentWishProposal;

public class ViewPagerWishActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar mToolbar;
    /**
     * Assigned in onCreate and handed to setupViewPager, which attaches the adapter to it.
     */
    public ViewPager viewPager;
    /**
     * Created by setupViewPager; onBackPressed and onDestroy use it to drop the page fragments.
     */
    public ViewPagerAdapter adapter;
    private  MainActivity mainActivity;
    /**
     * Page buttons for add, my, proposal and help, in pager index order 0 to 3; displayView hides
     * the one for the current page.
     */
    private LinearLayout wish_layout_lv_add, wish_layout_lv_my, wish_layout_lv_proposal,
            wish_layout_lv_help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Exception or Error is only printed, so a failure part way through leaves the later
        // setup steps undone while the activity stays open.
        try {
            super.onCreate(savedInstanceState);
            mainActivity = App.getMainActivityInstance();
            setContentView(R.layout.activity_view_pager_wish);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            viewPager = (ViewPager) findViewById(R.id.viewpager);

            wish_layout_lv_add = (LinearLayout) findViewById(R.id.wish_layout_lv_add);
            wish_layout_lv_my = (LinearLayout) findViewById(R.id.wish_layout_lv_my);
            wish_layout_lv_proposal = (LinearLayout) findViewById(R.id.wish_layout_lv_proposal);
            wish_layout_lv_help = (LinearLayout) findViewById(R.id.wish_layout_lv_help);

            // All four share this activity's onClick, which maps the view id to a page index.
            wish_layout_lv_add.setOnClickListener(this);
            wish_layout_lv_my.setOnClickListener(this);
            wish_layout_lv_proposal.setOnClickListener(this);
            wish_layout_lv_help.setOnClickListener(this);

            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Stores 6 in App's back-to-main-activity value before leaving; CLEAR_TOP
                        // removes the activities above an existing MainActivity in the task, and
                        // finish then closes this one.
                        App.getInstance().setBackToMainActivityFragment(6);
                        Intent intent = new Intent(ViewPagerWishActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        System.out.println("KeyCardExp ViewPagerWishActivity onCreate() mToolbar: "+ex.toString());
                    } catch (Error err) {
                        err.printStackTrace();
                        System.out.println("KeyCardExpError ViewPagerWishActivity onCreate() mToolbar: "+err.toString());
                    }
                }
            });

            // Swiping selects a page directly, so displayView runs here to keep the buttons, title
            // and keyboard in step with the pager.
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

            // The adapter is attached first so that setCurrentItem in displayView has pages to
            // move to.
            setupViewPager(viewPager);
            // Opens whatever index App holds on entry; a value outside 0 to 3, such as the 6
            // stored on exit, matches no case, so displayView only hides the keyboard and leaves
            // page, buttons and title unchanged.
            displayView(App.getInstance().getBackToMainActivityFragment());

        }  catch(Exception ex) {
            ex.printStackTrace();
            System.out.println("KeyCardExp ViewPagerWishActivity onCreate(): "+ex.toString());
        } catch (Error err) {
            err.printStackTrace();
            System.out.println("KeyCardExpError ViewPagerWishActivity onCreate(): "+err.toString());
        }
    }

    @Override
    public void onClick(View v)  {
        try {
            // Ids other than the four buttons match no case and do nothing.
            switch (v.getId()) {
                case R.id.wish_layout_lv_add:
                    displayView(0);
                    break;

                case R.id.wish_layout_lv_my:
                    displayView(1);
                    break;

                case R.id.wish_layout_lv_proposal:
                    displayView(2);
                    break;

                case R.id.wish_layout_lv_help:
                    displayView(3);
                    break;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            System.out.println("KeyCardExp ViewPagerWishActivity onClick(): "+ex.toString());
        } catch (Error err) {
            err.printStackTrace();
            System.out.println("KeyCardExpError ViewPagerWishActivity onClick(): "+err.toString());
        }
    }

    /**
     * Switches the screen to page 0 to 3: it moves the pager, hides the button for that page and
     * shows the other three, and sets the title from that page's string resource; it is reached
     * from onClick, onPageSelected and onCreate.
     */
    public void displayView(int position) {
        try {
            // getCurrentFocus returns null when nothing has focus; catching here keeps that
            // failure from skipping the page switch below.
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(ViewPagerWishActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch(Exception nullEx) {
                // no focused view, nothing to hide
            }
            switch (position) {
                case 0:
                    try {
                        viewPager.setCurrentItem(0);
                        // For example, on page 0 the add button is gone and my, proposal and help
                        // stay visible as links to the other pages.
                        wish_layout_lv_add.setVisibility(View.GONE);
                        wish_layout_lv_my.setVisibility(View.VISIBLE);
                        wish_layout_lv_proposal.setVisibility(View.VISIBLE);
                        wish_layout_lv_help.setVisibility(View.VISIBLE);
                        // getSupportActionBar is non-null only because onCreate installed the
                        // toolbar with setSupportActionBar.
                        getSupportActionBar().setTitle(getResources().getString(R.string.wish_add));
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        System.out.println("KeyCardExp ViewPagerWishActivity displayView(): "+ex.toString());
                    }
                    break;

                case 1:
                    try {
                        viewPager.setCurrentItem(1);
                        wish_layout_lv_add.setVisibility(View.VISIBLE);
                        wish_layout_lv_my.setVisibility(View.GONE);
                        wish_layout_lv_proposal.setVisibility(View.VISIBLE);
                        wish_layout_lv_help.setVisibility(View.VISIBLE);
                        getSupportActionBar().setTitle(getResources().getString(R.string.wish_my));
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        System.out.println("KeyCardExp ViewPagerWishActivity displayView(): "+ex.toString());
                    }
                    break;

                // Page 2 is the proposal fragment, the third one added in setupViewPager.
                case 2:
                    try {
                        viewPager.setCurrentItem(2);
                        wish_layout_lv_add.setVisibility(View.VISIBLE);
                        wish_layout_lv_my.setVisibility(View.VISIBLE);
                        wish_layout_lv_proposal.setVisibility(View.GONE);
                        wish_layout_lv_help.setVisibility(View.VISIBLE);
                        getSupportActionBar().setTitle(getResources().getString(R.string.wish_proposial));
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        System.out.println("KeyCardExp ViewPagerWishActivity displayView(): "+ex.toString());
                    }
                    break;

                case 3:
                    try {
                        viewPager.setCurrentItem(3);
                        wish_layout_lv_add.setVisibility(View.VISIBLE);
                        wish_layout_lv_my.setVisibility(View.VISIBLE);
                        wish_layout_lv_proposal.setVisibility(View.VISIBLE);
                        wish_layout_lv_help.setVisibility(View.GONE);
                        getSupportActionBar().setTitle(getResources().getString(R.string.wish_help));
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        System.out.println("KeyCardExp ViewPagerWishActivity displayView(): "+ex.toString());
                    }
                    break;

            }
        }  catch(Exception ex) {
            ex.printStackTrace();
            System.out.println("KeyCardExp ViewPagerWishActivity displayView(): "+ex.toString());
        } catch (Error err) {
            err.printStackTrace();
            System.out.println("KeyCardExpError ViewPagerWishActivity displayView(): "+err.toString());
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // With more than one back stack entry, back only pops the top fragment; with one or
            // none it leaves the screen.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            } else {

                // The pager is left without an adapter before the adapter's fragment list is
                // cleared.
                viewPager.setAdapter(null);
                adapter.clearFragments();

                App.getInstance().setBackToMainActivityFragment(6);
                // Sets the back-without-send flag to false, while WishWhatActivity's back path
                // sets it to true.
                App.getInstance().setBackWithoutSend(false);
                Intent intent = new Intent(ViewPagerWishActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }  catch(Exception ex) {
            ex.printStackTrace();
            System.out.println("KeyCardExp ViewPagerWishActivity onBackPressed(): "+ex.toString());
        } catch (Error err) {
            err.printStackTrace();
            System.out.println("KeyCardExpError ViewPagerWishActivity onBackPressed(): "+err.toString());
        }
    }

    public void setupViewPager(ViewPager viewPager) {
        try {
            // A new adapter is built on the support fragment manager each time this runs.
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.clearFragments();
            // The order of these adds fixes the page indices used by onClick and displayView: 0
            // add, 1 my, 2 proposal, 3 help.
            adapter.addFragment(new FragmentWishAdd());
            adapter.addFragment(new FragmentWishMy());
            adapter.addFragment(new FragmentWishProposal());
            adapter.addFragment(new FragmentWishHelp());

            viewPager.setAdapter(adapter);
        } catch(Exception ex) {
            ex.printStackTrace();
            System.out.println("KeyCardExp ViewPagerWishActivity setupViewPager(): "+ex.toString());
        } catch (Error err) {
            err.printStackTrace();
            System.out.println("KeyCardExpError ViewPagerWishActivity setupViewPager(): "+err.toString());
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Repeats the teardown from onBackPressed, so it also runs when the activity closes
            // without the back button.
            viewPager.setAdapter(null);
            adapter.clearFragments();
            super.onDestroy();
        } catch(Exception ex) {
            ex.printStackTrace();
            System.out.println("KeyCardExp ViewPagerWishActivity onDestroy(): "+ex.toString());
        } catch (Error err) {
            err.printStackTrace();
            System.out.println("KeyCardExpError ViewPagerWishActivity onDestroy(): "+err.toString());
        }
    }
}
