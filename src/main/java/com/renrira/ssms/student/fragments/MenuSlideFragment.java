/*
 * Shows one page of quick-action menus as a row of icon-and-title items, and each item forwards
 * its click to a shared MenuClickHelper. The menus and the helper come in through the setters.
 * They must be set before the view is created, because onCreateView reads them to build the items.
 */
package com.renrira.ssms.student.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renrira.ssms.R;
import com.renrira.ssms.common.model.ActionMenu;
import com.renrira.ssms.helper.MenuClickHelper;

public class MenuSlideFragment extends Fragment {

    /**
     * Menus for this page; when they are null the page shows an empty container and only logs an
     * error.
     */
    private ActionMenu[] menus;
    private MenuClickHelper menuClickHelper;

    public void setMenus(ActionMenu[] menus) {
        this.menus = menus;
    }
    public void setMenuClickHelper(MenuClickHelper menuClickHelper) {
        this.menuClickHelper = menuClickHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.menu_slide_fragment, container, false);

        LinearLayout topSlideMenuContainer = layout.findViewById(R.id.top_slide_menu_container);
        if(menus!=null) {
            for(ActionMenu menu:menus) {
                // Each item is inflated against the container with attachToRoot false, so it is
                // added explicitly below. The lambda captures the loop's menu, so each item
                // reports its own entry.
                View menuView = inflater.inflate(R.layout.quick_action_slider_item,topSlideMenuContainer,false);
                TextView iconView = menuView.findViewById(R.id.icon);
                TextView titleView = menuView.findViewById(R.id.title);
                iconView.setText(menu.getIcon());
                titleView.setText(menu.getTitle());
                topSlideMenuContainer.addView(menuView);

                menuView.setOnClickListener(v -> {
                    menuClickHelper.handleMenuClick(menu);
                });
            }
        } else {
            Log.e("MenuSlideFragment", "Top Menus are null");
        }
        return layout;
    }
}
