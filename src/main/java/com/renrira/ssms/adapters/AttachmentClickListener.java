/*
 * Wraps one attachment row's context (the adapter, the parent and holder, the attachment data, its
 * position, name, type, id and url) so a click can forward all of it, plus the clicked view, to
 * the adapter's showMorePopup. Every value is fixed at construction, so the popup gets the data
 * from when the listener was built, not whatever the holder shows later.
 */
package com.renrira.ssms.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.renrira.ssms.model.AttachmentData;

public final class AttachmentClickListener implements View.OnClickListener{
    private final HomeworkAttachmentAdapter adapter;
    private final ViewGroup parent;
    private final HomeworkAttachmentAdapter.ViewHolder holder;
    private final AttachmentData attachment;
    /**
     * Captured once here rather than read from the holder at click time, so it reflects the
     * position passed in when this listener was created.
     */
    private final int position;
    private final String name;
    private final String type;
    private final long id;
    private final String url;

    public AttachmentClickListener(HomeworkAttachmentAdapter adapter,
                                   ViewGroup parent,
                                   HomeworkAttachmentAdapter.ViewHolder holder,
                                   AttachmentData attachment,
                                   int position,
                                   String name,
                                   String type,
                                   long id,
                                   String url) {
        this.adapter = adapter;
        this.parent = parent;
        this.holder = holder;
        this.attachment = attachment;
        this.position = position;
        this.name = name;
        this.type = type;
        this.id = id;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        adapter.showMorePopup(parent, holder, attachment, position, name, type, id, url, v);
    }
}
