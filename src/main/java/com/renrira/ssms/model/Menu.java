package com.renrira.ssms.model;

import com.google.gson.JsonObject;

/**
 * A menu entry of the school's app settings: its Constants.MenuIdentifier, title and icon glyph,
 * whether it sits in the top slider, a message for entries without a screen, and the screen's own
 * options.
 */
public class Menu {
    private int id;
    private String name;
    private String icon;
    private boolean top;
    private String message;
    private JsonObject options;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isTop() {
        return top;
    }

    public String getMessage() {
        return message;
    }

    public JsonObject getOptions() {
        return options;
    }
}
