/*
 * Builds one list from menu groups 0 and 1 of ContentProvider.getActionMenus, group 1 after group
 * 0. A tap hands the tapped ActionMenu to a MenuClickHelper made with the current user.
 */
package com.renrira.ssms;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renrira.ssms.base.BaseFragment;
import com.renrira.ssms.common.adaptors.ActionMenuAdapter;
import com.renrira.ssms.common.model.ActionMenu;
import com.renrira.ssms.helper.MenuClickHelper;
import com.renrira.ssms.util.ContentProvider;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;

/**
 * Every menu entry of the user, in one list.
 */
public class MenusFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_menus, container, false);
        SparseArray<ArrayList<ActionMenu>> actionMenus = ContentProvider.getActionMenus(getContext());
        // The group 1 entries are appended to the list taken from index 0, so they show below
        // group 0.
        ArrayList<ActionMenu> menus = actionMenus.get(0);
        menus.addAll(actionMenus.get(1));
        ActionMenuAdapter adapter = new ActionMenuAdapter(getContext(), menus);
        listView.setAdapter(adapter);
        MenuClickHelper menuClickHelper = new MenuClickHelper(getContext(), Util.getUser(getContext()));
        // The adapter's item at the tapped position is the menu that gets handled.
        listView.setOnItemClickListener((parent, view, position, id) -> menuClickHelper.handleMenuClick(adapter.getItem(position)));
        return listView;
    }

    @Override
    public String getTitle() {
        return "Menus";
    }
}
