package com.renrira.ssms.model;

/**
 * A circular's file: attachment is a JSON string with ctype, pk, original_file_name and url.
 */
public class CircularAttachment {
    private String attachment;

    public String getAttachment() {
        return attachment;
    }
}
