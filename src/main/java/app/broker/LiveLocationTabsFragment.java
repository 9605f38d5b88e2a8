/*
 * Builds a two-page tab screen for live location: it inflates the layout, sets the activity title,
 * adds an "allowed" tab and a "pending" tab, and attaches a ViewPager. The pager's adapter creates
 * LiveLocationFragment for page 0 and PendingLiveLocationFragment for page 1. Two listeners keep
 * the tabs and pages in step: swiping a page selects the matching tab, and tapping a tab moves the
 * pager. All of this setup runs only when AppUtil.setLocale returns true; otherwise the inflated
 * view comes back without tabs or adapter.
 */
package app.broker;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

public class LiveLocationTabsFragment extends Fragment {

    TabLayout tabLayout;
    ViewPager viewPager;
    View rootView;
    /**
     * Set on each onCreateView from getActivity and used as the context for the title and the tab
     * colours.
     */
    Activity activity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_live_location_tab_layout, container, false);
        activity = getActivity();
        if (AppUtil.setLocale(requireActivity())) {
            activity.setTitle(getString(R.string.view_live_location));

            tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
            viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.allowed)));
            tabLayout.setTabTextColors(ContextCompat.getColorStateList(activity, R.color.white));
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.button_color));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.pending)));

            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            // The page count is read from the tab count, so both tabs must be added before this
            // line. With two tabs it matches cases 0 and 1 in getItem.
            TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(this , getChildFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(tabPagerAdapter);
            // Page swipes select the tab at the same index, so the tab indicator follows the
            // visible page.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The tab position is used directly as the page index, which holds because
                    // tabs 0 and 1 line up with pages 0 and 1 in getItem.
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }
            });
        }
        return rootView;
    }

    /**
     * Static nested class, so it holds no implicit reference to the enclosing fragment; the
     * fragment is passed in explicitly instead.
     */
    private static class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Fixed when the adapter is built; adding tabs later does not change the number of pages.
         */
        int pageCount;
        LiveLocationTabsFragment owner;

        public TabPagerAdapter(LiveLocationTabsFragment owner, FragmentManager fm, int mNumOfTabs) {
            // The fragment manager given here is the fragment's child manager, so the page
            // fragments belong to this fragment rather than to the activity.
            super(fm);
            this.owner = owner;
            this.pageCount = mNumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {

                case 0:
                    return new LiveLocationFragment();
                case 1:
                    return new PendingLiveLocationFragment();
            }
            // Positions other than 0 and 1 fall through to here and return null; with a page count
            // of two, the pager only asks for 0 and 1.
            return null;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
