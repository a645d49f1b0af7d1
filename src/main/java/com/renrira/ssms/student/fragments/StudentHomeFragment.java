/*
 * Builds the student home screen from the action menus that ContentProvider returns. Entries under
 * key 0 become swipeable pages of up to four shortcuts with a dot indicator, and entries under key
 * 1 fill a grid. One MenuClickHelper, created for the current student, handles clicks from both
 * the pages and the grid.
 */
package com.renrira.ssms.student.fragments;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.util.CollectionUtils;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseFragment;
import com.renrira.ssms.common.adaptors.ActionMenuAdapter;
import com.renrira.ssms.common.model.ActionMenu;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.extended.ExpandableHeightGridView;
import com.renrira.ssms.helper.MenuClickHelper;
import com.renrira.ssms.util.ContentProvider;
import com.renrira.ssms.util.Util;
import com.renrira.ssms.viewpagerdotsindicator.WormDotsIndicator;

import java.util.ArrayList;
import java.util.List;

public class StudentHomeFragment extends BaseFragment {

    /**
     * Created on the first onCreateView and kept for the life of this fragment instance, so
     * rebuilt views reuse the same helper and its student.
     */
    private MenuClickHelper menuClickHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_student_home, container, false);
        ExpandableHeightGridView quickMenuGv = layout.findViewById(R.id.quick_menu_list_rv);
        quickMenuGv.setExpanded(true);

        Student student = Util.getStudent(getContext());
        if (menuClickHelper == null) {
            menuClickHelper = new MenuClickHelper(getContext(), student);
        }

        SparseArray<ArrayList<ActionMenu>> actionMenuSparseArray = ContentProvider.getActionMenus(getContext());
        // The list from the array is used directly and shrunk by the paging loop below, so
        // afterwards it holds only the final page's entries.
        ArrayList<ActionMenu> topMenus = actionMenuSparseArray.get(0);
        if (!CollectionUtils.isEmpty(topMenus)) {
            WormDotsIndicator dotsIndicator = (WormDotsIndicator) layout.findViewById(R.id.dots_indicator);
            ViewPager viewPager = (ViewPager) layout.findViewById(R.id.top_menus_view_pager);

            // The child fragment manager is used because the pages are nested inside this
            // fragment.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

            // Dots appear only when there is more than one page; four menus or fewer fit on a
            // single page.
            dotsIndicator.setVisibility(topMenus.size() > 4 ? View.VISIBLE : View.GONE);

            // split the top menus into pages of four
            while (topMenus.size() > 4) {
                // The first four are copied out before removal, because subList is a view of
                // topMenus and the removals that follow would invalidate it.
                List<ActionMenu> pageMenus = new ArrayList<>(topMenus.subList(0, 4));
                // Removing index 0 four times drops the copied four. With ten menus the loop
                // builds pages from entries 0–3 and 4–7, then stops with two left.
                topMenus.remove(0);
                topMenus.remove(0);
                topMenus.remove(0);
                topMenus.remove(0);

                ActionMenu[] menus = pageMenus.toArray(new ActionMenu[0]);
                MenuSlideFragment slideFragment = new MenuSlideFragment();
                slideFragment.setMenus(menus);
                slideFragment.setMenuClickHelper(menuClickHelper);
                adapter.addFrag(slideFragment, null);
            }
            // The remainder is always one to four menus here and becomes the last page. Ten menus
            // end with a third page of two, and exactly eight give a second full page of four.
            if (topMenus.size() > 0) {
                List<ActionMenu> subMenus = topMenus.subList(0, topMenus.size());
                MenuSlideFragment slideFragment = new MenuSlideFragment();
                slideFragment.setMenus(subMenus.toArray(new ActionMenu[0]));
                slideFragment.setMenuClickHelper(menuClickHelper);
                adapter.addFrag(slideFragment, null);
            }

            viewPager.setAdapter(adapter);
            dotsIndicator.setViewPager(viewPager);
        }
        ArrayList<ActionMenu> bottomActionMenus = actionMenuSparseArray.get(1);
        if (!CollectionUtils.isEmpty(bottomActionMenus)) {
            ActionMenuAdapter actionMenuAdapter = new ActionMenuAdapter(getActivity(), bottomActionMenus);
            quickMenuGv.setAdapter(actionMenuAdapter);
            actionMenuAdapter.notifyDataSetChanged();

            // A click looks up the menu by its grid position in the adapter and hands it to the
            // same helper the pager pages use.
            quickMenuGv.setOnItemClickListener((parent, view, position, id) -> {
                ActionMenu item = actionMenuAdapter.getItem(position);
                menuClickHelper.handleMenuClick(item);
            });
        }
        return layout;
    }

    @Override
    public String getTitle() {
        return "Home";
    }

    /**
     * Keeps prebuilt fragments in insertion order and returns them by position instead of creating
     * new ones; titles are stored in a parallel list, and this screen passes null for each.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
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

        void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
