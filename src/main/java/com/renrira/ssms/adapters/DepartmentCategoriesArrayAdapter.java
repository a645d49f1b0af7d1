/*
 * Lets department categories be picked for the contact lists: each row is labelled with the
 * category's name, and ticking a row records the choice both on the category and in
 * contactDataList.
 */
package com.renrira.ssms.adapters;

import android.content.Context;

import com.renrira.ssms.model.DepartmentCat;

import java.util.List;

public class DepartmentCategoriesArrayAdapter extends ContactListAdapter<DepartmentCat> {
    public DepartmentCategoriesArrayAdapter(Context context, List<DepartmentCat> items) {
        super(context, items);
    }

    @Override
    protected String label(DepartmentCat item) {
        return item.getName();
    }

    @Override
    protected boolean isChecked(DepartmentCat item) {
        return item.isChecked();
    }

    @Override
    protected void setChecked(DepartmentCat item, boolean checked) {
        item.setChecked(checked);
        // The row's tick comes from the item's own flag through isChecked, so the item is updated
        // as well as contactDataList.
        contactDataList.setCategorySelected(item, checked);
    }
}
