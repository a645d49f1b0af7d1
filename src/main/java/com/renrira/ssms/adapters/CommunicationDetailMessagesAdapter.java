/*
 * Shows a chat thread in a RecyclerView whose single list mixes ChatMessage entries with Long
 * timestamps that act as date separators. getItemViewType turns each entry into a left bubble, a
 * right bubble or a date row, and onBindViewHolder casts the entry to match that type. Bubble
 * holders rebuild their attachment views on every bind, choosing an image, audio or generic file
 * view by a substring of the MIME type. Resending, audio playback and stopping are handed to the
 * hosting CommunicationDetailActivity and are skipped under any other Context. Audio rows share
 * two pieces of adapter state: lastPlayedImageButton marks the button that shows the stop icon,
 * and taskHashMap holds each started audio download under its file pk so that a later tap can
 * cancel it.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.renrira.ssms.CommunicationDetailActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.model.ChatMessage;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.DownloadFileAsync;
import com.renrira.ssms.util.FileFinder;
import com.renrira.ssms.util.MimeTypeHelper;
import com.renrira.ssms.util.Util;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CommunicationDetailMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched again in onCreateViewHolder and
     * onBindViewHolder. Only their being distinct matters.
     */
    private final int VIEW_TYPE_MESSAGE_LEFT = 4;
    private final int VIEW_TYPE_MESSAGE_RIGHT = 5;
    private final int VIEW_TYPE_DATE = 6;
    private final Context context;
    /**
     * The caller's list is kept by reference, not copied. Each element must be either a
     * ChatMessage or a Long timestamp, because binding casts by view type.
     */
    private ArrayList<Object> messages;
    private int iconColorRed;
    private int iconColorNormal;
    /**
     * The play button of the track that was last started, which shows the stop icon.
     * stopLastPlayedTrack sets it back to play and clears it.
     */
    ImageButton lastPlayedImageButton;
    /**
     * Audio downloads started from this adapter, keyed by attachment file pk. An entry is added
     * when a download starts and removed when it is cancelled or finishes.
     */
    private HashMap<Number, DownloadFileAsync> taskHashMap = new HashMap<>();

    public CommunicationDetailMessagesAdapter(Context context, ArrayList<Object> messages) {
        this.context = context;
        this.messages = messages;
        // The grey tint is used for the pending and sent status icons, and the error colour for
        // the failed icon. Both are applied as MULTIPLY colour filters.
        iconColorNormal = Util.getColor(context, R.color.material_grey_700);
        iconColorRed = Util.getAttributeColor(context, R.attr.appColorError);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout file's own root layout attributes, so each
        // branch sets full width, wrapped height and a gravity on the view itself.
        View view = null;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (viewType == VIEW_TYPE_MESSAGE_LEFT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.communication_left_chat_layout, null, false);
            lp.gravity = Gravity.START;
            view.setLayoutParams(lp);
            return new CommunicationMessageLeftVH(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RIGHT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.communication_right_chat_layout, null, false);
            lp.gravity = Gravity.END;
            view.setLayoutParams(lp);
            return new CommunicationMessageRightVH(view);
        } else if (viewType == VIEW_TYPE_DATE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.communication_chat_date_layout, null, false);
            lp.gravity = Gravity.CENTER;
            view.setLayoutParams(lp);
            return new CommunicationMessageDateVH(view);
        }
        // Not reached through getItemViewType, which only returns the three codes above.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position. The cast below holds only because the
        // holder was created for this same type.
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_MESSAGE_LEFT) {
            ChatMessage chatMessage = (ChatMessage) messages.get(position);
            CommunicationMessageLeftVH leftVH = (CommunicationMessageLeftVH) holder;
            leftVH.bindData(chatMessage);
        } else if (viewType == VIEW_TYPE_MESSAGE_RIGHT) {
            ChatMessage chatMessage = (ChatMessage) messages.get(position);
            CommunicationMessageRightVH rightVH = (CommunicationMessageRightVH) holder;
            rightVH.bindData(chatMessage);
        } else if (viewType == VIEW_TYPE_DATE) {
            // Date rows are stored as boxed Long values, and this cast unboxes them.
            long timeStamp = (long) messages.get(position);
            CommunicationMessageDateVH dateVH = (CommunicationMessageDateVH) holder;
            dateVH.bindData(timeStamp);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position, or an element that is neither a ChatMessage nor a Long, falls
        // through to the date type.
        if (position >= 0 && position < messages.size()) {
            Object o = messages.get(position);
            if (o instanceof ChatMessage) {
                ChatMessage chatMessage = (ChatMessage) o;
                return chatMessage.isSelf() ? VIEW_TYPE_MESSAGE_RIGHT : VIEW_TYPE_MESSAGE_LEFT;
            } else if (o instanceof Long) {
                return VIEW_TYPE_DATE;
            }
        }
        return VIEW_TYPE_DATE;
    }

    @Override
    public int getItemCount() {
        // The count includes the date separator entries as well as the messages.
        return messages.size();
    }

    public class CommunicationMessageDateVH extends RecyclerView.ViewHolder {
        private TextView date;

        public CommunicationMessageDateVH(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
        }

        private void bindData(long timeStamp) {
            // Formats a two-digit day, a short month name and a four-digit year through
            // Util.formatDate.
            String dateString = Util.formatDate(new Date(timeStamp), "dd MMM yyyy");
            date.setText(dateString);
        }
    }

    public class CommunicationMessageRightVH extends RecyclerView.ViewHolder {
        private TextView timeView, messageView;
        private LinearLayout messageContainer;
        private ImageView statusImageView;
        private MaterialButton tryAgainButton;

        public CommunicationMessageRightVH(View itemView) {
            super(itemView);
            messageContainer = (LinearLayout) itemView.findViewById(R.id.message_container);
            messageView = (TextView) itemView.findViewById(R.id.message);
            timeView = (TextView) itemView.findViewById(R.id.time);
            statusImageView = (ImageView) itemView.findViewById(R.id.status_image_view);
            tryAgainButton = (MaterialButton) itemView.findViewById(R.id.tryAgainButton);
        }

        /**
         * Binds a message the user sent: the time, the text, the delivery status icon, the retry
         * button and the attachments. The pattern hh:mm a gives a 12-hour clock with an AM/PM
         * marker.
         */
        private void bindData(ChatMessage message) {
            final String time = Util.formatDate(new Date(message.getTimeStamp()), "hh:mm a");
            timeView.setText(time);

            // The text is trimmed. It is hidden only when it is empty and there is at least one
            // attachment, so a message with no text and no attachments still keeps an empty
            // visible text view. getAttachments() is dereferenced here, so it must not return
            // null.
            String msg = message.getMessage();
            if (msg != null) {
                msg = msg.trim();
            }
            if (TextUtils.isEmpty(msg) && message.getAttachments().length > 0) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
            }

            // The retry button is shown only for failed messages. Its listener reads the adapter
            // position when it is clicked, not when the row is bound.
            if (message.getMessageStatus() == ChatMessage.STATUS_FAILED) {
                tryAgainButton.setVisibility(View.VISIBLE);
                tryAgainButton.setOnClickListener(v -> {
                    int adapterPosition = getAdapterPosition();
                    // NO_POSITION means the holder is no longer tied to a list entry, so the click
                    // is ignored.
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The row switches to pending with a clock icon before sending starts, so the
                    // user sees the retry straight away.
                    tryAgainButton.setVisibility(View.GONE);
                    message.setMessageStatus(ChatMessage.STATUS_PENDING);
                    statusImageView.setImageResource(R.drawable.ic_clock);
                    statusImageView.getDrawable().setColorFilter(new PorterDuffColorFilter(iconColorNormal, PorterDuff.Mode.MULTIPLY));
                    // Outside CommunicationDetailActivity nothing is sent, and the message stays
                    // pending with the clock icon.
                    if (context instanceof CommunicationDetailActivity) {
                        ((CommunicationDetailActivity) context).sendMessage(message, new OnSendListener() {
                            @Override
                            public void onSuccess(ChatMessage sent) {
                                // Each callback updates the shared ChatMessage and rebinds the
                                // position that was captured at click time, which redraws the
                                // status icon and the retry button.
                                message.setMessageStatus(ChatMessage.STATUS_SENT);
                                notifyItemChanged(adapterPosition);
                            }

                            @Override
                            public void onFailure() {
                                message.setMessageStatus(ChatMessage.STATUS_FAILED);
                                notifyItemChanged(adapterPosition);
                            }
                        });
                    }
                });
            } else {
                // Recycled holders may still carry a retry listener for an earlier message, so it
                // is cleared here.
                tryAgainButton.setOnClickListener(null);
                tryAgainButton.setVisibility(View.GONE);
            }
            // Only the three STATUS_ values set an icon. Any other status keeps whatever icon the
            // recycled view last showed.
            switch (message.getMessageStatus()) {
                case ChatMessage.STATUS_PENDING:
                    statusImageView.setImageResource(R.drawable.ic_clock);
                    statusImageView.getDrawable().setColorFilter(new PorterDuffColorFilter(iconColorNormal, PorterDuff.Mode.MULTIPLY));
                    break;
                case ChatMessage.STATUS_SENT:
                    statusImageView.setImageResource(R.drawable.ic_check);
                    statusImageView.getDrawable().setColorFilter(new PorterDuffColorFilter(iconColorNormal, PorterDuff.Mode.MULTIPLY));
                    break;
                case ChatMessage.STATUS_FAILED:
                    statusImageView.setImageResource(R.drawable.ic_error_outline);
                    statusImageView.getDrawable().setColorFilter(new PorterDuffColorFilter(iconColorRed, PorterDuff.Mode.MULTIPLY));
                    break;
            }

            messageView.setText(msg);
            // Holders are reused, so the old attachment views are removed before this message's
            // attachments are added.
            messageContainer.removeAllViews();
            ChatMessage.Attachment[] attachments = message.getAttachments();
            for (ChatMessage.Attachment attachment : attachments) {
                // The message status is passed down because the audio view changes its look and
                // its tap handling with it.
                View attachmentView = prepareMessageAttachment(attachment, message.getMessageStatus());
                messageContainer.addView(attachmentView);
            }
        }
    }

    public class CommunicationMessageLeftVH extends RecyclerView.ViewHolder {
        private TextView timeView, messageView;
        private LinearLayout messageContainer;

        public CommunicationMessageLeftVH(View itemView) {
            super(itemView);
            messageContainer = itemView.findViewById(R.id.message_container);
            messageView = (TextView) itemView.findViewById(R.id.message);
            timeView = (TextView) itemView.findViewById(R.id.time);
        }

        /**
         * Same binding as the right-hand bubble, but without a status icon or retry button. The
         * status is still passed to the attachment views.
         */
        private void bindData(ChatMessage message) {
            final String time = Util.formatDate(new Date(message.getTimeStamp()), "hh:mm a");
            timeView.setText(time);

            String msg = message.getMessage();
            if (msg != null) {
                msg = msg.trim();
            }
            if (TextUtils.isEmpty(msg) && message.getAttachments().length > 0) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
            }
            messageView.setText(msg);
            messageContainer.removeAllViews();
            ChatMessage.Attachment[] attachments = message.getAttachments();
            for (ChatMessage.Attachment attachment : attachments) {
                View attachmentView = prepareMessageAttachment(attachment, message.getMessageStatus());
                messageContainer.addView(attachmentView);
            }
        }
    }

    /**
     * A plain substring check, so any MIME type containing "image", such as image/png, counts as
     * an image.
     */
    private boolean isTypeImage(String mimeType) {
        return mimeType.contains("image");
    }

    private boolean isTypeAudio(String mimeType) {
        return mimeType.contains("audio");
    }

    /**
     * Image is tested before audio, and anything that matches neither gets the generic file row.
     */
    private View prepareMessageAttachment(ChatMessage.Attachment attachment, int messageStatus) {
        if (isTypeImage(attachment.getMimeType())) {
            return prepareImageAttachment(attachment);
        } else if (isTypeAudio(attachment.getMimeType())) {
            return prepareAudioAttachment(attachment, messageStatus);
        } else {
            return prepareGenericAttachment(attachment);
        }
    }

    private View prepareImageAttachment(ChatMessage.Attachment attachment) {
        ImageView imageView = new ImageView(context);
        // A fixed 300 by 300 pixel box. Glide loads the attachment source into it asynchronously,
        // so the view is returned before the image arrives.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
        imageView.setPadding(0, 0, 0, 8);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        Glide.with(context).load(attachment.getAttachment()).into(imageView);

        return imageView;
    }

    private View prepareGenericAttachment(ChatMessage.Attachment attachment) {
        // Inflated with no parent, so its width and padding are set by hand below.
        LinearLayout attachmentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_file_view, null, false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        attachmentView.setLayoutParams(lp);
        attachmentView.setPadding(0, 0, 0, 8);

        TextView title = attachmentView.findViewById(R.id.title);
        TextView icon = attachmentView.findViewById(R.id.icon);
        View container = attachmentView.findViewById(R.id.container);

        String title_text = attachment.getFileName();
        String mime_type = attachment.getMimeType();
        long file_pk = attachment.getFilePk();
        // A zero file pk is replaced by Constants.PK_NULL before it reaches DownloadFileAsync.
        if (file_pk == 0) file_pk = Constants.PK_NULL;

        title.setText(title_text);
        title.setTextColor(Util.getColor(context, R.color.material_blue_900));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        icon.setText(MimeTypeHelper.getMimeTypeIcon(mime_type));
        icon.setTextColor(MimeTypeHelper.getMimeTypeColor(context, mime_type));

        final long finalFile_pk = file_pk;
        // Only network URLs get a click handler. Tapping starts a new DownloadFileAsync with the
        // file name's hash as its int argument, and that task is not stored in taskHashMap.
        if (URLUtil.isNetworkUrl(attachment.getAttachment())) {
            container.setOnClickListener((v) -> new DownloadFileAsync(context, title_text, mime_type, title_text.hashCode(), finalFile_pk, "Communication").execute(attachment.getAttachment()));
        } else {
            container.setOnClickListener(null);
        }

        return attachmentView;
    }

    /**
     * Builds the audio row. The view flipper and the play button show its state: downloading,
     * ready to play, pending, or failed.
     */
    private View prepareAudioAttachment(ChatMessage.Attachment audioAttachment, int messageStatus) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_chat_audio, null, false);
        final ProgressBar mProgressBarDeterminate;
        final ViewFlipper viewFlipper;
        mProgressBarDeterminate = view.findViewById(R.id.download_progress_bar_determinate);
        viewFlipper = view.findViewById(R.id.view_flipper);
        viewFlipper.setVisibility(View.GONE);
        final ImageButton startStopButton = view.findViewById(R.id.start_stop_button);
        TextView audioFileName = view.findViewById(R.id.file_name);
        LinearLayout.LayoutParams lp_for_recorderLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_for_recorderLayout.bottomMargin = 12;
        view.setLayoutParams(lp_for_recorderLayout);
        audioFileName.setText(audioAttachment.getFileName());
        // For a remote file the icon shows whether a local copy already exists: play if FileFinder
        // finds it, download otherwise. A local attachment is only restyled while it is pending or
        // failed.
        if (URLUtil.isNetworkUrl(audioAttachment.getAttachment())) {
            boolean isFileExists = FileFinder.findFile(context, audioAttachment.getFileName(), audioAttachment.getMimeType(), audioAttachment.getFilePk(), "Audio");
            if (isFileExists) {
                startStopButton.setImageResource(R.drawable.ic_play);
            } else {
                startStopButton.setImageResource(R.drawable.ic_file_download);
            }
            startStopButton.setBackgroundResource(R.drawable.rounded_corner_borders_grey);
        } else {
            if (messageStatus == ChatMessage.STATUS_PENDING) {
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.setDisplayedChild(0);
                startStopButton.setImageDrawable(null);
                // 0x00FFFFFF has zero alpha, so the button background becomes transparent.
                startStopButton.setBackgroundColor(0x00FFFFFF);
            } else if (messageStatus == ChatMessage.STATUS_FAILED) {
                viewFlipper.setVisibility(View.GONE);
                startStopButton.setImageResource(R.drawable.ic_error_outline);
                startStopButton.setBackgroundColor(0x00FFFFFF);
            }
        }
        // Taps do nothing unless the message is sent. While sending or after a failure, the
        // button only shows state.
        startStopButton.setOnClickListener(view1 -> {
            if (messageStatus == ChatMessage.STATUS_SENT) {
                // File presence and any running task are looked up again at tap time, so a
                // download that finished after this row was bound is taken into account.
                boolean isFileExists = FileFinder.findFile(context, audioAttachment.getFileName(), audioAttachment.getMimeType(), audioAttachment.getFilePk(), "Audio");
                FileDescriptor fileDescriptor = FileFinder.getFileDescriptor(context, audioAttachment.getFileName(), audioAttachment.getMimeType(), audioAttachment.getFilePk(), "Audio");
                DownloadFileAsync downloadFileAsync = getRunningTask(audioAttachment.getFilePk());
                // With no local copy, a tap on a row whose download is running cancels it and
                // restores the download icon. Otherwise the tap starts a new download and shows
                // the close icon, so the next tap cancels it.
                if (!isFileExists) {
                    if (downloadFileAsync != null && downloadFileAsync.getStatus() == AsyncTask.Status.RUNNING) // that means downloading already started
                    {
                        downloadFileAsync.cancelDownload(true);
                        viewFlipper.setVisibility(View.GONE);
                        startStopButton.setImageResource(R.drawable.ic_file_download);
                        startStopButton.setBackgroundResource(R.drawable.rounded_corner_borders_grey);
                        removeTask(audioAttachment.getFilePk());
                    } else {
                        viewFlipper.setVisibility(View.VISIBLE);
                        viewFlipper.setDisplayedChild(0);
                        startStopButton.setImageResource(R.drawable.ic_close_24dp);
                        startStopButton.setBackgroundColor(0x00FFFFFF);
                        downloadFileAsync = new DownloadFileAsync(context, audioAttachment.getFileName(), audioAttachment.getMimeType(), audioAttachment.getFilePk(), "Audio");
                        final DownloadFileAsync finalDownloadFileAsync = downloadFileAsync;
                        downloadFileAsync.setDownloadUpdateListener(new DownloadUpdateListener() {
                            @Override
                            public void OnDownloadStart() {
                                // Child 0 of the flipper is shown while waiting. The listener
                                // switches to child 1 once the download actually starts.
                                viewFlipper.setDisplayedChild(1);
                            }

                            @Override
                            public void OnDownloadFinish(@NonNull DownloadResult downloadResult) {
                                viewFlipper.setVisibility(View.GONE);
                                viewFlipper.setDisplayedChild(0);
                                // The task is dropped from the map before the result is checked. A
                                // result with no fileUri leaves the button icon as it was.
                                removeTask(audioAttachment.getFilePk());
                                finalDownloadFileAsync.cancel(true);
                                if (downloadResult.fileUri == null) {
                                    return;
                                }

                                // The play or download icon is chosen by searching for the file
                                // again rather than by trusting the result.
                                if (FileFinder.findFile(context, audioAttachment.getFileName(), audioAttachment.getMimeType(), audioAttachment.getFilePk(), "Audio")) {
                                    startStopButton.setImageResource(R.drawable.ic_play);
                                } else {
                                    startStopButton.setImageResource(R.drawable.ic_file_download);
                                    startStopButton.setBackgroundResource(R.drawable.rounded_corner_borders_grey);
                                }
                            }

                            @Override
                            public void OnDownloadProgressUpdate(@IntRange(from = 0, to = 100) int progress) {
                                mProgressBarDeterminate.setProgress(progress);
                            }
                        });
                        // The task is stored under the file pk after it starts, so a later tap
                        // finds it with status RUNNING and cancels it.
                        downloadFileAsync.execute(audioAttachment.getAttachment());
                        taskHashMap.put(audioAttachment.getFilePk(), downloadFileAsync);
                    }
                } else {
                    // A local copy exists, but a download for the same pk may still be running, in
                    // which case the tap cancels it like the branch above.
                    if (downloadFileAsync != null && downloadFileAsync.getStatus() == AsyncTask.Status.RUNNING) // that means downloading already started
                    {
                        downloadFileAsync.cancelDownload(true);
                        viewFlipper.setVisibility(View.GONE);
                        startStopButton.setImageResource(R.drawable.ic_file_download);
                        startStopButton.setBackgroundResource(R.drawable.rounded_corner_borders_grey);
                        removeTask(audioAttachment.getFilePk());
                    } else {
                        // When playback ends, the completion listener puts the play icon back
                        // through stopLastPlayedTrack.
                        MediaPlayer.OnCompletionListener onCompletionListener = mediaPlayer -> stopLastPlayedTrack();
                        // If any track is playing, including a different row's, this tap only
                        // stops it. A second tap is needed to start this track.
                        if (isPlayerPlayingMedia()) {
                            stopLastPlayedTrack();
                        } else {
                            startStopButton.setImageResource(R.drawable.ic_stop);
                            // The button is recorded before playback starts, so stopping or
                            // completion can reset it.
                            lastPlayedImageButton = startStopButton;
                            startPlaying(fileDescriptor, onCompletionListener);
                        }
                    }
                }

            }
        });
        return view;
    }

    /**
     * The activity is asked to stop only when a button was recorded, but the field is cleared in
     * every case.
     */
    final void stopLastPlayedTrack() {
        if (lastPlayedImageButton != null) {
            lastPlayedImageButton.setImageResource(R.drawable.ic_play);
            if (context instanceof CommunicationDetailActivity) {
                ((CommunicationDetailActivity) context).stopPlaying();
            }
        }
        lastPlayedImageButton = null;
    }


    private void startPlaying(File file, MediaPlayer.OnCompletionListener onCompletionListener) {
        // Delegates to the activity. Under any other Context nothing plays, yet the caller has
        // already switched its button to the stop icon.
        if (context instanceof CommunicationDetailActivity) {
            ((CommunicationDetailActivity) context).startPlaying(file, onCompletionListener);
        }
    }

    private void startPlaying(FileDescriptor fileDescriptor, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (context instanceof CommunicationDetailActivity) {
            ((CommunicationDetailActivity) context).startPlaying(fileDescriptor, onCompletionListener);
        }
    }

    /**
     * Returns false outside CommunicationDetailActivity, so taps there always take the start
     * branch.
     */
    final boolean isPlayerPlayingMedia() {
        if (context instanceof CommunicationDetailActivity) {
            return ((CommunicationDetailActivity) context).isPlayingMedia();
        }
        return false;
    }

    /**
     * Returns the stored task whether it is still running or not. Callers check getStatus()
     * themselves. The long pk is boxed to a Long key.
     */
    private DownloadFileAsync getRunningTask(long filePk) {
        return taskHashMap.get(filePk);
    }

    final void removeTask(long filePk) {
        taskHashMap.remove(filePk);
    }
}
