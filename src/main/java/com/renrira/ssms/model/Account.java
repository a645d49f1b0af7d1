package com.renrira.ssms.model;

/**
 * A finance account, listed under its group.
 */
public class Account {
    private long pk;
    private String name;
    private String group;

    public long getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    /**
     * The row text of the account list.
     */
    @Override
    public String toString() {
        return name;
    }
}
