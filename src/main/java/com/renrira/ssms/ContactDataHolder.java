/*
 * Each of the three lists has the same set of methods: a getter, a setter that turns null into an
 * empty list, a membership test and a toggle. The membership tests and toggles work through the
 * shared pk-based indexOf and select helpers. Because matching is by pk, a different object with
 * the same pk counts as selected, and select never adds a second item with a pk already present.
 */
package com.renrira.ssms;

import com.renrira.ssms.model.ClassSection;
import com.renrira.ssms.model.Department;
import com.renrira.ssms.model.DepartmentCat;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipients picked so far (departments, staff categories, class sections), matched by pk.
 * A null list is taken as none picked.
 */
public class ContactDataHolder {
    private ArrayList<Department> departmentsList = new ArrayList<>();
    private ArrayList<DepartmentCat> departmentCatList = new ArrayList<>();
    private ArrayList<ClassSection> sectionList = new ArrayList<>();

    public ArrayList<Department> getDepartmentsList() {
        return departmentsList;
    }

    public void setDepartmentsList(ArrayList<Department> list) {
        // The given list is stored as is, so later changes made through it or through the getter
        // are seen on both sides.
        departmentsList = list == null ? new ArrayList<>() : list;
    }

    public boolean isDepartmentSelected(Department department) {
        return indexOf(departmentsList, department.getPk(), Department::getPk) >= 0;
    }

    public void setDepartmentSelected(Department department, boolean selected) {
        select(departmentsList, department, selected, Department::getPk);
    }

    public ArrayList<DepartmentCat> getDepartmentCatList() {
        return departmentCatList;
    }

    public void setDepartmentCatList(ArrayList<DepartmentCat> list) {
        departmentCatList = list == null ? new ArrayList<>() : list;
    }

    public boolean isCategorySelected(DepartmentCat category) {
        return indexOf(departmentCatList, category.getPk(), DepartmentCat::getPk) >= 0;
    }

    public void setCategorySelected(DepartmentCat category, boolean selected) {
        select(departmentCatList, category, selected, DepartmentCat::getPk);
    }

    public ArrayList<ClassSection> getSectionList() {
        return sectionList;
    }

    public void setSectionList(ArrayList<ClassSection> list) {
        sectionList = list == null ? new ArrayList<>() : list;
    }

    public boolean isSectionSelected(ClassSection section) {
        return indexOf(sectionList, section.getPk(), ClassSection::getPk) >= 0;
    }

    public void setSectionSelected(ClassSection section, boolean selected) {
        select(sectionList, section, selected, ClassSection::getPk);
    }

    /**
     * Pulls the long pk out of an item so the helpers can work on any of the three types.
     */
    public interface Key<T> {
        long pk(T item);
    }

    /**
     * Linear scan returning the first index whose pk matches, or -1; e.g. pks [3, 7] searched for
     * pk 7 give 1.
     */
    private static <T> int indexOf(List<T> list, long pk, Key<T> key) {
        for (int i = 0; i < list.size(); i++) {
            if (key.pk(list.get(i)) == pk) {
                return i;
            }
        }
        return -1;
    }

    /** Adds the item to the list, or takes its row of the same pk out of it. */
    public static <T> void select(List<T> list, T item, boolean selected, Key<T> key) {
        // Selecting a pk already present, or deselecting an absent one, changes nothing; with pks
        // [3, 7], deselecting pk 7 removes index 1 and leaves [3].
        int index = indexOf(list, key.pk(item), key);
        if (selected && index < 0) {
            list.add(item);
        } else if (!selected && index >= 0) {
            list.remove(index);
        }
    }
}
