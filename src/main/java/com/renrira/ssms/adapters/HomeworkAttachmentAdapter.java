/*
 * Lists homework attachments, showing an image thumbnail or a mime-type icon for each row, plus a
 * title, a size and a more button. Rows are either local picks, read from the item's image URI and
 * size, or server attachments whose JSON is parsed for type, pk, file name, URL and size. The more
 * button's listener calls back into showMorePopup, which offers download for server attachments
 * and delete when the adapter is editable. Deletes of items with a server pk are queued in
 * deletedAttachments for the caller to read. The context must be an UploadHomeworkDetailActivity,
 * since the constructor casts to it.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renrira.ssms.ProfilePictureActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.UploadHomeworkDetailActivity;
import com.renrira.ssms.font.SSMSIconsTextView;
import com.renrira.ssms.model.AttachmentData;
import com.renrira.ssms.util.DownloadFileAsync;
import com.renrira.ssms.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeworkAttachmentAdapter extends ArrayAdapter<AttachmentData> {

    private UploadHomeworkDetailActivity activity;
    private boolean editable;
    /**
     * Each entry is a one-key map from "pk" to a deleted server attachment's id, built in the
     * delete handler.
     */
    private List<Map<String, Long>> deletedAttachments;
    /**
     * Holds the same list given to the superclass, so items can be removed or replaced in place
     * and the adapter sees the change.
     */
    private final List<AttachmentData> objects;

    public HomeworkAttachmentAdapter(Context context, List<AttachmentData> objects) {
        super(context, 0, objects);
        activity = (UploadHomeworkDetailActivity) context;
        deletedAttachments = new ArrayList<>();
        this.objects = objects;
    }

    public List<Map<String, Long>> getDeletedAttachments() {
        return deletedAttachments;
    }

    public void setDeletedAttachments(List<Map<String, Long>> deletedAttachments) {
        this.deletedAttachments = deletedAttachments;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public List<AttachmentData> getObjects() {
        return objects;
    }

    private void setUpViewHolderData(final HomeworkAttachmentAdapter.ViewHolder viewHolder) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        AttachmentData data = getItem(position);

        // A null item yields an empty placeholder view rather than a bound row.
        if (data == null) {
            return new View(getContext());
        }
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            //Make your view
            view = LayoutInflater.from(getContext()).inflate(R.layout.homework_detail_attachment_list_item, viewGroup, false);

            holder.imageView = (ImageView) view.findViewById(R.id.image_thumb);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.size = (TextView) view.findViewById(R.id.size);
            holder.moreButton = (ImageButton) view.findViewById(R.id.more_button);
            holder.mimeTypeIcon = (SSMSIconsTextView) view.findViewById(R.id.mime_type_icon);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (HomeworkAttachmentAdapter.ViewHolder) view.getTag();
        }

        String url = "";
        long attachmentId = 0;
        String mimeType = "";
        String fileName = "";
        String size = "";


        // The thumbnail and its click listener are reset first, since a recycled row may still
        // hold the previous item's image and handler.
        holder.imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_image));
        holder.imageView.setOnClickListener(null);

        if (TextUtils.isEmpty(data.getTitle())) {
            holder.title.setVisibility(View.GONE);

        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(data.getTitle());
        }

        // No attachment JSON means a file picked on the device. It is shown from its image URI,
        // and its byte count is formatted for display.
        if(data.getAttachment() == null || data.getAttachment().isEmpty()) {
            loadImage(data.getImageUri(), data.getMimeType(), holder.imageView);
            holder.size.setVisibility(View.VISIBLE);
            holder.size.setText(Util.getFormattedSize(viewGroup.getContext(), data.getSize()));
        } else {
            JsonObject attachData = Util.convert(data.getAttachment(), JsonObject.class);
            // Each field falls back to an empty string, or 0 for pk, when the key is missing or
            // JSON null. pk is read as a string and parsed to a long.
            mimeType = attachData.has("ctype") && !attachData.get("ctype").isJsonNull() ? attachData.get("ctype").getAsString() : "";
            attachmentId = attachData.has("pk") && !attachData.get("pk").isJsonNull() ? Long.valueOf(attachData.get("pk").getAsString()) : 0;
            fileName = attachData.has("original_file_name") && !attachData.get("original_file_name").isJsonNull() ? attachData.get("original_file_name").getAsString() : "";
            url = attachData.has("url") && !attachData.get("url").isJsonNull() ? attachData.get("url").getAsString() : "";
            size = attachData.has("size") && !attachData.get("size").isJsonNull() ? attachData.get("size").getAsString() : "";

            // Storing the parsed type on the item lets the mime-type check below, and later binds,
            // use it.
            data.setMimeType(mimeType);

            if (TextUtils.isEmpty(size)) {
                holder.size.setVisibility(View.GONE);
            } else {
                holder.size.setVisibility(View.VISIBLE);
                holder.size.setText(size);
            }
            loadImage(url, mimeType, holder.imageView);
        }

        // Image items open full screen on tap, passing the server URL when one was parsed and the
        // local URI otherwise. Other types hide the thumbnail and show a mime-type icon instead.
        if(data.getMimeType().contains("image")) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.mimeTypeIcon.setVisibility(View.GONE);
            // Copied to a final local so the click lambda can capture it.
            String finalUrl = url;
            holder.imageView.setOnClickListener(v1 -> {
                Intent intent = new Intent(getContext(), ProfilePictureActivity.class);
                if(!finalUrl.isEmpty()) {
                    intent.putExtra("image", finalUrl);
                } else {
                    intent.putExtra("image_uri", data.getImageUri());
                }
                intent.putExtra("imageInfo", data.getTitle());
                getContext().startActivity(intent);
            });
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.mimeTypeIcon.setVisibility(View.VISIBLE);
            Util.setIconByMimeType(getContext(), holder.mimeTypeIcon, data.getMimeType());
        }

        // The listener gets the values parsed for this row. For a local pick, fileName, mimeType
        // and url stay empty and attachmentId stays 0.
        holder.moreButton.setOnClickListener(new AttachmentClickListener(this, viewGroup, holder, data, position,
                fileName, mimeType, attachmentId, url));
        return view;
    }

    /**
     * The "more" popup of one row, with the values its AttachmentClickListener captured.
     */
    void showMorePopup(ViewGroup viewGroup, ViewHolder holder, AttachmentData data, int position,
                       String fileName, String mimeType, long attachmentId, String url, View v) {
        PopupMenu popup = new PopupMenu(viewGroup.getContext(), holder.moreButton, Gravity.TOP);
        //Inflating the Popup using xml file
        popup.inflate(R.menu.menu_homework_attachment);

        // Delete shows only in editable mode. Download shows only for items with server attachment
        // JSON, the only case where fileName, url and attachmentId were filled in.
        popup.getMenu().findItem(R.id.menu_delete).setVisible(editable);
        popup.getMenu().findItem(R.id.menu_download).setVisible(!TextUtils.isEmpty(data.getAttachment()));

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    // Runs on the main thread, which the list reads from. Only items with
                    // pk > 0 are recorded as deleted. Removal goes by the row's item, not by
                    // its bind-time position, and the list is refreshed at once.
                    new Handler(getContext().getMainLooper()).post(() -> {
                        if(data.getPk() > 0) {
                            Map<String, Long> deletedAttachment = new HashMap<>();
                            deletedAttachment.put("pk", data.getPk());
                            deletedAttachments.add(deletedAttachment);
                        }
                        if (getContext() instanceof UploadHomeworkDetailActivity) {
                            ((UploadHomeworkDetailActivity) getContext()).subtractSizeFromTotalSize(data.getSize());
                        }
                        objects.remove(data);
                        notifyDataSetChanged();
                    });
                    break;
                case R.id.menu_download:
                    new DownloadFileAsync(viewGroup.getContext(), fileName, mimeType,
                            fileName.hashCode(), attachmentId, "Attachments").execute(url);
                    break;
            }
            return true;
        });
        // The menu is shown through MenuPopupHelper rather than popup.show(), so its icons can be
        // forced visible.
        MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder) popup.getMenu(), holder.moreButton);
        menuHelper.setForceShowIcon(true);
        menuHelper.setGravity(Gravity.END);
        menuHelper.show();
    }

    private void loadImage(String url, String mimeType, ImageView imageView) {
        // Non-image types load nothing, leaving the placeholder set in getView.
        if (mimeType.contains("image")) {
            Glide.with(getContext())
                    .load(url)
                    .placeholder(R.drawable.placeholder_image)
                    .into(imageView);
        }
    }

    private void loadImage(Uri uri, String mimeType, ImageView imageView) {
        if (mimeType.contains("image")) {
            Glide.with(getContext())
                    .load(uri)
                    .placeholder(R.drawable.placeholder_image)
                    .into(imageView);
        }
    }


    /**
     * Caches a row's child views on the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView title;
        TextView size;
        ImageButton moreButton;
        SSMSIconsTextView mimeTypeIcon;

        private ViewHolder() {

        }

    }

    @Override
    public long getItemId(int position) {
        // Uses the attachment's pk as the row id.
        return getItem(position).getPk();
    }

    /**
     * Replaces the local-file fields of the item at position in place, then refreshes the list.
     * position must be a valid index into objects.
     */
    public void updateData(int position, File filePath, boolean isFromCamera, boolean isFromGallery, Uri imageUri, Bitmap bitmapImage) {
        AttachmentData data = objects.get(position);
        data.setImageUri(imageUri);
        data.setFilePath(filePath);
        data.setFromCamera(isFromCamera);
        data.setFromGallery(isFromGallery);
        data.setBitmapImage(bitmapImage);
        objects.set(position, data);
        notifyDataSetChanged();
    }
}
