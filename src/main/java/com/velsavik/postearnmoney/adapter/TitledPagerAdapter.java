/*
 * Backs a paged view with fragments, each paired with its tab title by position.
 */
package com.velsavik.postearnmoney.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TitledPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> titles = new ArrayList<>();
    /**
     * Parallel to titles. addFragment appends to both, so index i gives a page and its title, and
     * the count taken from titles matches.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public TitledPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    /**
     * No change notice is sent here; the pager sees the empty lists only after
     * notifyDataSetChanged is called.
     */
    public void clearFragments(){
        if (fragments != null) fragments.clear();
        if (titles != null) titles.clear();
    }
}
