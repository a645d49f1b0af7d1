/*
 * Models one chat message for Gson: its text, any attachments, whether the current user sent it, a
 * timestamp read from the date key, and a receiver name. A local delivery status, meant to hold
 * one of the STATUS constants, sits alongside these and is marked so it is left out when the
 * message is written back to JSON.
 */
package com.renrira.ssms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public class ChatMessage {

    private String message;
    private Attachment[] attachments;
    private boolean self;
    @SerializedName("date")
    private long timeStamp;
    private String receiverName;

    /**
     * Expose(serialize = false) takes effect only when Gson is built with
     * excludeFieldsWithoutExposeAnnotation. Then this field is read but not written, and fields
     * without Expose are skipped both ways.
     */
    @Expose(serialize = false)
    private int messageStatus;

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Attachment[] getAttachments() {
        return attachments;
    }

    public void setAttachments(Attachment[] attachments) {
        this.attachments = attachments;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * One file attached to a message. The constructor's url argument goes into the field
     * serialized as attachment, and the SerializedName keys let the Java names differ from the
     * JSON keys.
     */
    public static class Attachment {

        @SerializedName("attachment_type")
        private String mimeType;
        @SerializedName("attachment")
        private String attachment;
        @SerializedName("file_pk")
        private long filePk;
        @SerializedName("file_name")
        private String fileName;

        public Attachment(String mimeType, String url, long filePk, String fileName) {
            this.mimeType = mimeType;
            this.attachment = url;
            this.filePk = filePk;
            this.fileName = fileName;
        }

        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getAttachment() {
            return attachment;
        }

        public void setAttachment(String attachment) {
            this.attachment = attachment;
        }

        public long getFilePk() {
            return filePk;
        }

        public void setFilePk(long filePk) {
            this.filePk = filePk;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }

    /**
     * No Retention is declared, so this annotation has the default class retention and cannot be
     * seen through reflection at runtime. Its value defaults to STATUS_SENT.
     */
    @Target({ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.PARAMETER})
    public @interface MessageStatus {
        int value() default STATUS_SENT;
    }

    /**
     * messageStatus stays 0, which matches none of these three values, until setMessageStatus is
     * called.
     */
    public static final int STATUS_PENDING = 10;
    public static final int STATUS_SENT = 11;
    public static final int STATUS_FAILED = 12;

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }
}
