package com.renrira.ssms.model;

/**
 * A sent SMS (rest/communication/fetch_sms): its text, whom it went to, how many numbers, and when.
 */
public class SmsList {
    private String message;
    private String recipients;
    private int count;
    private String date;

    public String getMessage() {
        return message;
    }

    public String getRecipients() {
        return recipients;
    }

    public int getCount() {
        return count;
    }

    public String getDate() {
        return date;
    }
}
