/*
 * Sets the reply's status from the upload outcome, copies the server's attachments into it on
 * success, and then refreshes that message's row in the activity's adapter.
 */
package com.renrira.ssms;

import com.renrira.ssms.Interfaces.OnUploadListener;
import com.renrira.ssms.model.ChatMessage;

/**
 * Marks a reply sent (11, with the server's copies of its attachments) or failed (12) and redraws
 * its row.
 */
class ReplyMessageCallback implements OnUploadListener<ChatMessage> {
    /**
     * The activity owns both the messages list and messagesAdapter, which this callback reads.
     */
    private final CommunicationDetailActivity activity;
    private final ChatMessage message;

    ReplyMessageCallback(CommunicationDetailActivity activity, ChatMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onUploadFinished(boolean success, ChatMessage result) {
        message.setMessageStatus(success ? ChatMessage.STATUS_SENT : ChatMessage.STATUS_FAILED);
        // Attachments are replaced only on success with a non-null result that has attachments.
        // Otherwise the local ones stay.
        if (success && result != null && result.getAttachments() != null) {
            message.setAttachments(result.getAttachments());
        }
        // The row is looked up by the message's current index in activity.messages, so it is still
        // found after other rows have moved.
        activity.messagesAdapter.notifyItemChanged(activity.messages.indexOf(message));
    }
}
