package com.renrira.ssms.model;

import com.google.gson.JsonElement;

/**
 * The server's envelope: {"error": false, "message": "...", "data": ...}, or an error with its
 * code. CallbackHandlerImpl unwraps data into the type that a screen asks for.
 */
public class ZResponse {
    private boolean error;
    private int code;
    private String message;
    private JsonElement data;

    public boolean isError() {
        return error;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getData() {
        return data;
    }
}
