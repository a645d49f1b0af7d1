package com.renrira.ssms.adapters;

import com.renrira.ssms.Interfaces.OnUploadListener;
import com.renrira.ssms.model.ChatMessage;

/**
 * A message send's outcome, split into onSuccess (the server's message) and onFailure.
 */
public interface OnSendListener extends OnUploadListener<ChatMessage> {
    void onSuccess(ChatMessage message);

    void onFailure();

    @Override
    default void onUploadFinished(boolean success, ChatMessage result) {
        if (success) {
            onSuccess(result);
        } else {
            onFailure();
        }
    }
}
