/*
 * Contact adapter over class sections. The label is the section name, and the header is the text
 * before the first hyphen, so "VIII-A" falls under "VIII". A tick updates the section's own flag
 * and the shared ContactDataHolder.
 */
package com.renrira.ssms.adapters;

import android.content.Context;

import com.renrira.ssms.model.ClassSection;

import java.util.List;

/**
 * Class sections ("VIII-A") to tick, under their class ("VIII").
 */
public class ClassesContactListAdapter extends ContactListAdapter<ClassSection> {
    public ClassesContactListAdapter(Context context, List<ClassSection> items) {
        super(context, items);
    }

    @Override
    protected String label(ClassSection item) {
        return item.getName();
    }

    @Override
    protected String header(ClassSection item) {
        return item.getName().split("-")[0];
    }

    @Override
    protected boolean isChecked(ClassSection item) {
        return item.isChecked();
    }

    /**
     * setContactDataList must be called before the first tick, because contactDataList is
     * dereferenced here.
     */
    @Override
    protected void setChecked(ClassSection item, boolean checked) {
        item.setChecked(checked);
        contactDataList.setSectionSelected(item, checked);
    }
}
