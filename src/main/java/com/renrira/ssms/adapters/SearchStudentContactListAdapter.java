/*
 * Shows searched students as tickable rows grouped by class name, and keeps a separate list of the
 * ticked ones. Each tick sets the student's own flag, which drives the row, and updates
 * selectedList through ContactDataHolder.select, keyed by pk.
 */
package com.renrira.ssms.adapters;

import android.content.Context;

import com.renrira.ssms.ContactDataHolder;
import com.renrira.ssms.model.Student;

import java.util.ArrayList;
import java.util.List;

/**
 * Students found by a search, under their class; the ticked ones, kept across searches by pk, are
 * getSelectedList().
 */
public class SearchStudentContactListAdapter extends ContactListAdapter<Student> {
    /**
     * The list handed in by the caller, used as is, so the caller sees every change made by
     * ticking.
     */
    private final ArrayList<Student> selectedList;

    public SearchStudentContactListAdapter(Context context, List<Student> items, ArrayList<Student> selected) {
        super(context, items);
        // A null list is replaced with an empty one, so getSelectedList never returns null.
        selectedList = selected == null ? new ArrayList<>() : selected;
    }

    public ArrayList<Student> getSelectedList() {
        return selectedList;
    }

    @Override
    protected String label(Student item) {
        return item.getName();
    }

    @Override
    protected String header(Student item) {
        return item.getClassName();
    }

    @Override
    protected boolean isChecked(Student item) {
        return item.isChecked();
    }

    @Override
    protected void setChecked(Student item, boolean checked) {
        item.setChecked(checked);
        // Student::getPk is the key select is given, so a student's entry is matched by pk and not
        // by object.
        ContactDataHolder.select(selectedList, item, checked, Student::getPk);
    }
}
