/*
 * Lets departments be picked for the contact lists: each row shows the department's name, and a
 * tick is stored on the department and passed to contactDataList.
 */
package com.renrira.ssms.adapters;

import android.content.Context;

import com.renrira.ssms.model.Department;

import java.util.List;

public class DepartmentsArrayAdapter extends ContactListAdapter<Department> {
    public DepartmentsArrayAdapter(Context context, List<Department> items) {
        super(context, items);
    }

    @Override
    protected String label(Department item) {
        return item.getName();
    }

    @Override
    protected boolean isChecked(Department item) {
        return item.isChecked();
    }

    @Override
    protected void setChecked(Department item, boolean checked) {
        item.setChecked(checked);
        // The item's flag is what isChecked reads back for the row, so the item and
        // contactDataList are both set on each change.
        contactDataList.setDepartmentSelected(item, checked);
    }
}
