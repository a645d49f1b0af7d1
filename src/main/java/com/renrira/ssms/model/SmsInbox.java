package com.renrira.ssms.model;

/**
 * An SMS the user received (rest/communication/sms_inbox): sender name, text and date.
 */
public class SmsInbox {
    private long pk;
    private String name;
    private String body;
    private String date;

    public long getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }
}
