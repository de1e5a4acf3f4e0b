/*
 * Hosts a two-tab pager: the ViewPager gets a JobPagerAdapter, and the TabLayout is bound to it so
 * each tab's label comes from getPageTitle.
 */
package com.welralor.gmapp.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welralor.gmapp.R;

/**
 * The "job" tab: hot jobs and interview tips, one tab each.
 */
public class GetAJobFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_a_job, container, false);

        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        // The pages are children of this fragment, so they go with it when another tab is shown.
        viewPager.setAdapter(new JobPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    /**
     * Static nested, so it holds no reference to the enclosing fragment.
     */
    private static class JobPagerAdapter extends FragmentPagerAdapter {

        /**
         * Its length sets the page count, so a title added here needs a matching case in getItem.
         */
        private final String[] titles = {"Hot jobs", "Interview tips"};

        JobPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when it has no fragment yet for a position, so each
         * call builds a new instance.
         */
        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the jobs list; every other position, which here is only 1, gives
            // the interview tips.
            if (position == 0) {
                return new JobsFragment();
            }
            return new InterviewTipsFragment();
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
