package com.renrira.ssms.common.model;

import com.google.gson.JsonObject;

/**
 * A menu entry as the screens show it: title, icon glyph, and the screen it opens (null: only its
 * message is shown).
 */
public class ActionMenu {
    private final String title;
    private final String icon;
    private final Class<?> clazz;
    private final JsonObject options;
    private final String message;

    public ActionMenu(String title, String icon, Class<?> clazz, JsonObject options, String message) {
        this.title = title;
        this.icon = icon;
        this.clazz = clazz;
        this.options = options;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public JsonObject getOptions() {
        return options;
    }

    public String getMessage() {
        return message;
    }
}
