package com.renrira.ssms.model;

/**
 * A class section of the school, e.g. pk 25 named "VIII-A"; the name is its label in spinners and
 * pickers.
 */
public class ClassSection {
    private long pk;
    private String name;
    private boolean checked;

    public long getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return name;
    }
}
