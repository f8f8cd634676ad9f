/*
 * Builds the drawer's RecyclerView from two resource arrays in onCreateView and wires row clicks
 * to a listener. The host activity calls setUp with its DrawerLayout and toolbar, which adds the
 * hamburger toggle and remembers the drawer view. closeDrawer needs that view to close the drawer
 * after a tap.
 */
package by.pritetro.admin.client.views.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.menu.NavDrawerImg;
import by.pritetro.admin.client.common.menu.NavDrawerItem;
import by.pritetro.admin.client.common.menu.NavigationDrawerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer: one row per nav_drawer_labels entry with the icon at the same index of
 * nav_drawer_icons. A row tap passes its position to the listener and closes the drawer.
 */
public class FragmentDrawer extends Fragment {

    /**
     * Read inside the click handler to map a tapped row back to its adapter position.
     */
    private RecyclerView recyclerView;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View containerView;
    private FragmentDrawerListener drawerListener;

    /**
     * The framework recreates fragments through this empty constructor, so state must arrive
     * through setDrawerListener and setUp.
     */
    public FragmentDrawer() {
    }

    /**
     * The listener is read at tap time, so it may be set before or after the view exists; a null
     * listener only skips the callback.
     */
    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated outside the try, so the view is still returned if filling the list fails,
        // leaving an empty drawer.
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        try {
            recyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);

            List<NavDrawerItem> titles = new ArrayList<NavDrawerItem>();
            for (String label : getResources().getStringArray(R.array.nav_drawer_labels)) {
                titles.add(new NavDrawerItem(false, label));
            }
            List<NavDrawerImg> icons = new ArrayList<NavDrawerImg>();
            TypedArray ta = getResources().obtainTypedArray(R.array.nav_drawer_icons);
            for (int i = 0; i < ta.length(); i++) {
                icons.add(new NavDrawerImg(false, ta.getDrawable(i)));
            }
            // Recycled only after the loop, since reading from a recycled TypedArray throws.
            ta.recycle();

            // Without a layout manager the RecyclerView lays out no rows.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(new NavigationDrawerAdapter(getActivity(), titles, icons));
            // Each row gets its click listener as it is attached, so the position is read at
            // tap time from the adapter.
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // A row reattached after recycling gets a fresh listener, which replaces the
                    // previous one.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View row) {
                            // NO_POSITION comes back while a row is being removed, or when the
                            // data has changed and is not yet laid out; such taps are ignored and
                            // the drawer stays open.
                            int position = recyclerView.getChildAdapterPosition(row);
                            if (position != RecyclerView.NO_POSITION) {
                                if (drawerListener != null) {
                                    drawerListener.onDrawerItemSelected(row, position);
                                }
                                // The drawer closes even when no listener is set.
                                closeDrawer();
                            }
                        }
                    });
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    // Cleared on detach, so a row waiting in the recycler's pool holds no click
                    // handler.
                    view.setOnClickListener(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentDrawer onCreateView(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentDrawer onCreateView(): " + e.toString());
        }
        return layout;
    }

    /**
     * fragmentId is the id of the drawer's own view in the activity layout; the toggle on the
     * toolbar opens and closes that view.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        try {
            // Looked up in the activity, so setUp must run after the activity's content view is
            // set.
            containerView = getActivity().findViewById(fragmentId);
            mDrawerLayout = drawerLayout;
            // The two string ids are the accessibility descriptions for the open and closed
            // states.
            mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                    R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    // Rebuilds the options menu on open and on close, so the menu can differ
                    // between the two states.
                    getActivity().invalidateOptionsMenu();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    getActivity().invalidateOptionsMenu();
                }
            };
            // Registered so the toggle receives slide and open/close events and animates its icon.
            mDrawerLayout.addDrawerListener(mDrawerToggle);
            // Posted so that syncState runs after the current layout pass, when the DrawerLayout
            // knows whether the drawer is open, and the icon matches that state.
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerToggle.syncState();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentDrawer setUp(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentDrawer setUp(): " + e.toString());
        }
    }

    /**
     * Does nothing on an instance that setUp was never called on.
     */
    public void closeDrawer() {
        if (mDrawerLayout != null && containerView != null) {
            mDrawerLayout.closeDrawer(containerView);
        }
    }

    /**
     * position is the tapped row's adapter position, counted from 0 in nav_drawer_labels order.
     */
    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }
}
