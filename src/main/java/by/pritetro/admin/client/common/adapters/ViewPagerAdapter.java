/*
 * Pager adapter over a list of fragments that callers fill through addFragment and empty through
 * clearFragments; FragmentPagerAdapter asks getCount for the number of pages and getItem for the
 * fragment at each position.
 */
package by.pritetro.admin.client.common.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The list is the only source of pages, so getCount and getItem always agree. An index outside
 * the list makes getItem throw.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page order is insertion order, so the first fragment added is page 0.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }
    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }
    @Override
    public int getCount() {
        return mFragmentList.size();
    }
    /**
     * Only appends; a pager already showing this adapter needs notifyDataSetChanged before it sees
     * the new page.
     */
    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
    }
    /**
     * Called right after construction as well, where the list is still empty and this has no
     * effect.
     */
    public void clearFragments() {mFragmentList.clear();}
}
