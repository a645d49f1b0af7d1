package com.renrira.ssms.model;

/** A download category; has_child: it holds sub-categories rather than files. */
public class Category {
    private long pk;
    private String name;
    private boolean has_child;

    public long getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }

    public boolean isHas_child() {
        return has_child;
    }
}
