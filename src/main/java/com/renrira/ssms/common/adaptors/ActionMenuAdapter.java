/*
 * Fills the grid of menus. Each action_menu_item cell shows an ActionMenu's icon text above its
 * title. Only the ArrayAdapter list feeds the grid, and clicks are not handled here.
 */
package com.renrira.ssms.common.adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.common.model.ActionMenu;

import java.util.List;

/**
 * The grid of menus: an icon glyph over each title.
 */
public class ActionMenuAdapter extends ArrayAdapter<ActionMenu> {

    public ActionMenuAdapter(Context context, List<ActionMenu> menus) {
        super(context, R.layout.action_menu_item, menus);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, and both TextViews are set again below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.action_menu_item, parent, false);
        ActionMenu menu = getItem(position);
        ((TextView) view.findViewById(R.id.icon)).setText(menu.getIcon());
        ((TextView) view.findViewById(R.id.title)).setText(menu.getTitle());
        return view;
    }
}
