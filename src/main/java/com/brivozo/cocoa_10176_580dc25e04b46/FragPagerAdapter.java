/*
 * Supplies the fragments for the main pager. With isPlus set there are two pages: a MainWebView at
 * position 0 and a SettingView at position 1. Otherwise there is a single MainWebView page.
 * getItem and getCount both read the same constructor flag, so positions and page count stay in
 * step.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class FragPagerAdapter extends FragmentPagerAdapter {

    private Boolean isPlus = false;

    public FragPagerAdapter(FragmentManager fm, Boolean isPlus) {
        super(fm);
        this.isPlus = isPlus;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        if (isPlus) {
            // Any position other than 1 gets a web page. The pager asks only for positions 0 to
            // getCount()-1.
            if (position == 1) {
                //설정 페이지
                fragment = new SettingView();
            } else {
                //메인 웹뷰 페이지
                fragment = new MainWebView();
            }
        } else {
            //메인 웹뷰 페이지
            fragment = new MainWebView();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        int count;

        if (isPlus) {
            count = 2;
        } else {
            count = 1;
        }

        return count;
    }
}
