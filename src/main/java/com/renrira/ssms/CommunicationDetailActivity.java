/*
 * Shows one communication thread as a day-grouped message list, loads its history from the server,
 * and lets the user reply with text plus voice clips recorded while holding a button. onCreate
 * wires the list, the record button and the permission flow, and onPostCreate fetches the history
 * and wires the send button. A recording goes to the path in the static fileName, and releasing
 * the press adds that clip as a compose-area view kept index-for-index with audioFiles. Sending
 * inserts a pending ChatMessage locally, clears the compose area and uploads the text and clips as
 * multipart through sendMessage. Clip playback shares the single player field and is tracked by
 * lastPlayedIndex.
 */
package com.renrira.ssms;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.Interfaces.OnUploadListener;
import com.renrira.ssms.adapters.CommunicationDetailMessagesAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ChatMessage;
import com.renrira.ssms.model.Communication;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CommunicationDetailActivity extends BaseActivity {


    /**
     * Path of the latest recording: set by prepareTempFilePath, reset to null when the recorder
     * fails to prepare, and read by the touch listener when the press ends. Being static, it is
     * shared by every instance of this activity.
     */
    private static String fileName = null;
    private Communication communication;
    private User user;
    private boolean editable;
    private boolean isCommunication;
    private EditText messageEditText;

    private LinearLayout composeMessageAttachmentContainer;
    private HorizontalScrollView composeMessageAttachmentScrollView;
    private RecyclerView messagesRecyclerView;
    private Chronometer chronometer;

    private static final String LOG_TAG = "AudioRecordTest";
    private MediaRecorder recorder = null;
    private MediaPlayer player = null;
    /**
     * 60,000 ms, one minute; reaching it fires the recorder's info listener, which stops the
     * recording.
     */
    private final int MAX_RECORD_DURATION = 1000 * 60;

    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    /**
     * Refreshed in onResume and after a permission result; a long press records only while this is
     * true.
     */
    private boolean permissionToRecordAccepted = false;
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};

    /**
     * Child index in composeMessageAttachmentContainer of the clip now playing, or -1 when none;
     * stopTrack uses it to find the button whose icon must be reset.
     */
    private int lastPlayedIndex = -1;
    /**
     * Kept in the same order as the children of composeMessageAttachmentContainer: each add,
     * remove and clear touches both at the same index, so a view index can be used to find its
     * file.
     */
    private List<File> audioFiles = new ArrayList<>();

    CommunicationDetailMessagesAdapter messagesAdapter;
    /**
     * Set when a long press starts recording and cleared on the matching ACTION_UP, so each
     * release stops exactly one recording.
     */
    boolean isInLongGesture = false;
    /**
     * Shared with messagesAdapter and holds ChatMessage items with a Long timestamp inserted as a
     * day header; any change must be followed by an adapter notify call.
     */
    ArrayList<Object> messages = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication_detail);

        // Later code dereferences communication without a check, so the launching intent must
        // carry this extra.
        communication = getIntent().getParcelableExtra("communication");

        setupGenericToolbar(communication.getUser_name(), communication.getSubject(), communication.getUser_image());
        user = Util.getUser(getBaseContext());
        // Missing extras default to an editable, regular (non-school) communication without
        // attachments.
        editable = getIntent().getBooleanExtra("editable", true);
        isCommunication = getIntent().getBooleanExtra("isCommunication", true);
        boolean attachmentsAllowed = getIntent().getBooleanExtra("canSendAttachment", false);


        messagesRecyclerView = findViewById(R.id.messages_recycler_view);

        View senderReceiverLayout = findViewById(R.id.sender_receiver_layout);
        TextView senderNameView = findViewById(R.id.sender_name);
        TextView receiverNameView = findViewById(R.id.receiver_name);

        // The sender and receiver row is shown only for school communications.
        if (isSchoolCommunicationActivity()) {
            senderReceiverLayout.setVisibility(View.VISIBLE);
            senderNameView.setText(communication.getUser_name());
            receiverNameView.setText(communication.getReceiver_name());
        } else {
            senderReceiverLayout.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messagesRecyclerView.setLayoutManager(layoutManager);
        messagesRecyclerView.setHasFixedSize(true);

        messagesAdapter = new CommunicationDetailMessagesAdapter(this, messages);
        messagesRecyclerView.setAdapter(messagesAdapter);


        composeMessageAttachmentContainer = findViewById(R.id.compose_attach_container);

        composeMessageAttachmentScrollView = findViewById(R.id.compose_attach_scroll_view);
        ImageButton recordButton = findViewById(R.id.record_btn);
        chronometer = findViewById(R.id.chronometer);
        chronometer.setVisibility(View.GONE);

        if (attachmentsAllowed)
            recordButton.setVisibility(View.VISIBLE);
        else
            recordButton.setVisibility(View.GONE);

        // The popup, the long-press recording and the release handling are only set up when
        // attachments are allowed.
        if (attachmentsAllowed) {

            View popupView = getLayoutInflater().inflate(R.layout.content_record_message, null, false);

            PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 2f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 2f);

            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(recordButton, scaleX, scaleY);
            objectAnimator.setRepeatMode(ValueAnimator.REVERSE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupWindow.setElevation(4.0f);
            }

            // Posted one second after the popup is shown, so the hint disappears on its own.
            Runnable r = popupWindow::dismiss;

            // A short tap only shows a hint popup; recording needs a long press
            recordButton.setOnClickListener(view -> {
                // A vertical offset of minus twice the button height moves the popup above the
                // button instead of below it.
                popupWindow.showAsDropDown(recordButton, 0, -recordButton.getHeight() * 2);
                new Handler(Looper.getMainLooper()).postDelayed(r, 1000);
            });

            // The stop work goes through AsyncTask.execute and back to the UI thread, so it runs
            // after this touch event has finished rather than inside it.
            recordButton.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP && isInLongGesture) {
                    isInLongGesture = false;
                    AsyncTask.execute(() -> runOnUiThread(() -> {
                        stopRecordingWithChronometer();
                        addAudioAttachment(fileName);

                        // Posted so the scroll runs after the new clip view has been laid out and
                        // the scroll width includes it.
                        composeMessageAttachmentScrollView.post(() -> composeMessageAttachmentScrollView.fullScroll(View.FOCUS_RIGHT));
                    }));
                }

                // This returns the activity's onTouchEvent result, not the button's; when it is
                // false the button still handles the event itself, which is what delivers its
                // click and long-click callbacks.
                return super.onTouchEvent(motionEvent);
            });


            recordButton.setOnLongClickListener(view -> {
                // Without permission the long press only asks for it, so the user has to
                // long-press again after granting.
                if (!permissionToRecordAccepted || isInLongGesture) {
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_RECORD_AUDIO_PERMISSION);
                } else {
                    isInLongGesture = true;
                    startRecordingWithChronometer();
                }
                // Returning true consumes the long click, so releasing the press does not also
                // fire the hint popup.
                return true;
            });
        }


        // For Progress Loader
        View hideableView = findViewById(R.id.app_form); // parentlayout
        setHideableView(hideableView);
        ProgressBar progressBarView = findViewById(R.id.progress_indicator);
        setProgressBarView(progressBarView);

        // Read-only threads and school communications hide the compose area.
        if (isSchoolCommunicationActivity() || !editable) {
            findViewById(R.id.type_message_area).setVisibility(View.GONE);
        }
    }

    private void stopRecordingWithChronometer() {
        stopRecording();
        chronometer.stop();
        chronometer.setVisibility(View.GONE);
    }

    private void startRecordingWithChronometer() {
        startRecording();
        chronometer.setVisibility(View.VISIBLE);
        // Resetting the base to now makes the visible timer count from zero for each recording.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    public boolean isSchoolCommunicationActivity() {
        return !isCommunication;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecked on every resume because the permission can change in system settings while the
        // activity is in the background.
        permissionToRecordAccepted = PermissionChecker.checkSelfPermission(this, permissions[0]) == PermissionChecker.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            // Only the first result is checked because only RECORD_AUDIO is requested.
            permissionToRecordAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Prepares asynchronously and starts in the prepared callback, so the UI thread is not blocked
     * while the source loads.
     */
    private void startPlaying(String s, MediaPlayer.OnCompletionListener completionListener) {
        player = new MediaPlayer();
        try {
            player.setOnCompletionListener(completionListener);
            player.setDataSource(s);
            player.setOnPreparedListener(mp -> mp.start());
            player.prepareAsync();

        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }
    }

    public void startPlaying(FileDescriptor fileDescriptor, MediaPlayer.OnCompletionListener onCompletionListener) {

        player = new MediaPlayer();
        try {
            player.setDataSource(fileDescriptor);
            player.setOnCompletionListener(onCompletionListener);
            // Errors are routed to the completion listener so a caller sees one end signal;
            // returning true marks the error handled, and MediaPlayer then skips its own
            // completion callback.
            player.setOnErrorListener((mp, what, extra) -> {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                    return true;
                }
                return false;
            });
            player.prepare();
            player.start();
        } catch (IOException e) {
            // A source that fails to prepare is also reported as a completion, so callers can
            // reset their playback UI.
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(player);
            }
            Log.e(LOG_TAG, "prepare() failed");
        }
    }


    /**
     * Prepares synchronously on the calling thread; on failure it only logs and the completion
     * listener is not called.
     */
    public void startPlaying(File file, MediaPlayer.OnCompletionListener onCompletionListener) {
        player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(onCompletionListener);
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }
    }

    public boolean isPlayingMedia() {
        return player != null && player.isPlaying();
    }

    /**
     * Release rather than stop, so the player cannot be reused; each playback builds a new
     * MediaPlayer.
     */
    public void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void prepareTempFilePath() {
        fileName = getExternalCacheDir().getAbsolutePath();

        String audioFileName = "AUDIO";
        audioFileName = Util.appendTimestamp(audioFileName);

        // The result is the external cache directory, then "/AUDIO" with Util.appendTimestamp's
        // suffix, then ".mp3"; the send button later turns that extension into a MIME type.
        fileName += "/" + audioFileName + ".mp3";
    }

    private void startRecording() {
        recorder = new MediaRecorder();

        prepareTempFilePath();
        // MediaRecorder needs this order: audio source, output format, encoder, output file, then
        // prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        recorder.setMaxDuration(MAX_RECORD_DURATION);
        recorder.setOutputFile(fileName);

        // Fires on any info event, including the one-minute limit; stopRecording nulls recorder,
        // so the stop that follows on release does nothing.
        recorder.setOnInfoListener((mr, what, extra) -> {
            stopRecording();
        });
        // A recorder that fails to prepare is not started, and leaves no clip to attach.
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
            fileName = null;
        }
    }

    private void stopRecording() {

        if (recorder != null) {
            try {
                // stop throws when the recorder never started or captured no audio; the catch
                // keeps the release below running in those cases.
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // The recorder is released without stop, which ends any recording still running when the
        // activity leaves the screen.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        chronometer.stop();
        stopTrack();

        // stopTrack releases the player only when a clip view exists at lastPlayedIndex, so any
        // remaining player is released here.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        AppService appService = ServiceLoader.createService(AppService.class);

        View sendButton = findViewById(R.id.send_btn);
        messageEditText = findViewById(R.id.message_edit_view);


        sendButton.setOnClickListener(v -> {

            // This local Editable shadows the boolean field editable inside the lambda.
            Editable editable = messageEditText.getText();

            String message = "";
            if (editable != null) {
                message = editable.toString().trim();
            }

            // Text that is blank after trimming, with no clips attached, sends nothing.
            if (TextUtils.isEmpty(message) && audioFiles.isEmpty()) {
                return;
            }

            List<ChatMessage.Attachment> attachments = new ArrayList<>();

            for (File file : audioFiles) {
                String path = file.getAbsolutePath();
                // The type comes from the path's extension through MimeTypeMap, for example the
                // ".mp3" that prepareTempFilePath appends.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));

                ChatMessage.Attachment attachment = new ChatMessage.Attachment(mimeType, file.getAbsolutePath(), Constants.PK_NULL, file.getName());
                attachments.add(attachment);
            }


            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setMessage(message);
            chatMessage.setAttachments(attachments.toArray(new ChatMessage.Attachment[0]));
            chatMessage.setTimeStamp(new Date().getTime());
            chatMessage.setSelf(true);

            // Locally created messages start as pending, while messages loaded from the server are
            // sent.
            chatMessage.setMessageStatus(ChatMessage.STATUS_PENDING);

            // The compose area is cleared after the attachments have taken the clip paths; the
            // files themselves stay on disk for the upload.
            emptyMessageArea();


            // Adds one item, or two when a day header is needed, and notifies the adapter of
            // exactly that range.
            insertMessage(chatMessage, true);

            int lastIndex = messagesAdapter.getItemCount() - 1;
            // A direct scroll rather than a posted one, right after the insert notification.
            scrollToMessage(lastIndex, false);

            sendMessage(chatMessage, new ReplyMessageCallback(this, chatMessage));
        });


        showProgressBar(true);

        Call<ZResponse> call;

        // School communications and regular ones use different endpoints; both take the same
        // arguments.
        if (isSchoolCommunicationActivity()) {
            call = appService.schoolCommunicationDetail("mobile", user.getToken(), communication.getPk());
        } else {
            call = appService.communicationDetail("mobile", user.getToken(), communication.getPk());
        }

        call.enqueue(new CallbackHandlerImpl<ChatMessage[]>(this, true, true, ChatMessage[].class) {
            @Override
            protected void failure(Throwable throwable) {
                showProgressBar(false);
            }

            @Override
            protected void failure(Response<ZResponse> failedResponse) {
                showProgressBar(false);
            }

            @Override
            protected void success(ChatMessage[] messages) {

                showProgressBar(false);

                // Every loaded message gets the thread's receiver name and the sent status.
                for (ChatMessage message : messages) {
                    message.setReceiverName(communication.getReceiver_name());
                    message.setMessageStatus(ChatMessage.STATUS_SENT);
                }

                // An empty history only shows a toast and leaves the list as it is.
                if (messages.length == 0) {
                    Util.showToast(CommunicationDetailActivity.this, "Messages Not Found...");
                } else {
                    // Items are appended without per-item notifications, then a single
                    // notifyDataSetChanged refreshes the whole list.
                    insertMessages(Arrays.asList(messages));
                    messagesAdapter.notifyDataSetChanged();
                    scrollToMessage(messagesAdapter.getItemCount() - 1, false);
                }
            }
        });

    }

    public void scrollToMessage(int position) {
        scrollToMessage(position, true);
    }

    /**
     * A position of -1, which getItemCount() - 1 gives for an empty list, is ignored. With
     * useHandler the scroll is posted to the view's queue and runs after pending layout.
     */
    public void scrollToMessage(int position, boolean useHandler) {
        Runnable runnable = () -> messagesRecyclerView.scrollToPosition(position);

        if (position != -1) {
            if (useHandler) {
                messagesRecyclerView.post(runnable);
            } else {
                runnable.run();
            }
        }
    }

    public void sendMessage(ChatMessage message, OnUploadListener<ChatMessage> listener) {
        AppService appService = ServiceLoader.createService(AppService.class);

        JSONObject params = new JSONObject();

        // The reply subject is the thread subject with "Re:" in front, so "Fees" becomes
        // "Re:Fees".
        String subject = "Re:" + communication.getSubject();

        try {
            params.put("communication_pk", communication.getPk());
            params.put("user_pk", communication.getUser_pk());
            params.put("user_name", communication.getUser_name());
            params.put("subject", subject);
            params.put("message", message.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<MultipartBody.Part> multiparts = new ArrayList<>();

        for (ChatMessage.Attachment attachment : message.getAttachments()) {

            File file = new File(attachment.getAttachment());
            RequestBody requestFile = Util.prepareRequestBody(file, attachment.getMimeType());

            // Every clip becomes its own form-data part named "Audio", carrying the file's name.
            MultipartBody.Part body = MultipartBody.Part.createFormData("Audio", file.getName(), requestFile);
            multiparts.add(body);
        }


        Map<String, RequestBody> map = new HashMap<>();

        // All reply fields travel as one JSON string in the "commData" part.
        map.put("commData", Util.createPartFromString(params.toString()));

        // The listener is called once per request: true with the server's message on success,
        // false with null on either failure path.
        appService.replyCommunication("mobile", user.getToken(), map, multiparts).enqueue(new CallbackHandlerImpl<ChatMessage>(this, true, true, ChatMessage.class) {
            @Override
            protected void failure(Throwable throwable) {
                listener.onUploadFinished(false, null);
            }

            @Override
            protected void failure(Response<ZResponse> failedResponse) {
                listener.onUploadFinished(false, null);
            }

            @Override
            protected void success(ChatMessage message) {
                listener.onUploadFinished(true, message);
            }
        });
    }

    /**
     * Used when loading history in bulk; the caller notifies the adapter once afterwards.
     */
    private void insertMessage(ChatMessage chatMessage) {
        insertMessage(chatMessage, false);
    }

    // A timestamp entry is inserted before a message whenever the day changes
    private void insertMessage(ChatMessage chatMessage, boolean notify) {
        // Example: on an empty list the header and the message are added and range (0, 2) is
        // notified; when the last message and the new one format to different day-month-year
        // strings, a header and the message are added at oldMsgSize with a count of 2; on the same
        // day only the message is added and the count is 1.
        int lastIndex = messages.size() - 1;

        if (lastIndex >= 0) {

            Object object = messages.get(lastIndex);

            // Within this class a header is always added together with its message, so the last
            // element is a ChatMessage whenever the list is not empty.
            if (object instanceof ChatMessage) {


                long oldTimestamp = ((ChatMessage) object).getTimeStamp();
                long newTimestamp = chatMessage.getTimeStamp();

                String oldDate = Util.formatDate(new Date(oldTimestamp), "dd-MM-yyyy");
                String newDate = Util.formatDate(new Date(newTimestamp), "dd-MM-yyyy");

                int oldMsgSize = messages.size();
                if (oldDate.equals(newDate)) {
                    messages.add(chatMessage);
                } else {
                    // The header is stored as the new message's timestamp, a Long, which is how it
                    // differs from a ChatMessage in the shared list.
                    messages.add(chatMessage.getTimeStamp());
                    messages.add(chatMessage);
                }

                if (notify) {
                    int new_items_count = messages.size() - oldMsgSize;
                    messagesAdapter.notifyItemRangeInserted(oldMsgSize, new_items_count);
                }
            }

        } else {
            messages.add(chatMessage.getTimeStamp());
            messages.add(chatMessage);
            if (notify) {
                messagesAdapter.notifyItemRangeInserted(0, messages.size());
            }
        }
    }

    private void insertMessages(List<ChatMessage> chatMessages) {
        for (ChatMessage message : chatMessages) {
            insertMessage(message);
        }
    }

    private void updateScrollViewVisibility() {
        // The scroll row is shown only while at least one clip view exists.
        if (composeMessageAttachmentContainer.getChildCount() > 0) {
            composeMessageAttachmentScrollView.setVisibility(View.VISIBLE);
        } else {
            composeMessageAttachmentScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Null when no recording path was ever prepared, or the last recorder failed to prepare.
     */
    private void addAudioAttachment(String file) {
        if (file == null) {
            return;
        }

        // The view is added before the file so both stay at the same index.
        View view = prepareAudioAttachment();
        composeMessageAttachmentContainer.addView(view);

        File audioFile = new File(file);
        audioFiles.add(audioFile);

        updateScrollViewVisibility();
    }

    private View prepareAudioAttachment() {

        View viewAudio = getLayoutInflater().inflate(R.layout.layout_audio, composeMessageAttachmentContainer, false);

        ImageButton playPauseButton = viewAudio.findViewById(R.id.play_pause_button);
        ImageButton closeButton = viewAudio.findViewById(R.id.close_button);


        playPauseButton.setOnClickListener(view -> {
            // The index is looked up at click time, not stored, because removing an earlier clip
            // shifts the positions of the later ones.
            int index = composeMessageAttachmentContainer.indexOfChild(viewAudio);
            playTrackAt(index);
        });

        closeButton.setOnClickListener(view -> {
            int index = composeMessageAttachmentContainer.indexOfChild(viewAudio);
            deleteAudioAttachmentAt(index, true);
        });

        return viewAudio;
    }

    private void emptyMessageArea() {
        // stopTrack must run before removeAllViews: it releases the player only while the view at
        // lastPlayedIndex still exists.
        stopTrack();
        messageEditText.setText(null);
        composeMessageAttachmentContainer.removeAllViews();
        audioFiles.clear();
        updateScrollViewVisibility();
    }

    private void deleteAudioAttachmentAt(int index, boolean fromCompose) {

        // Playback is stopped before the view is removed for the same reason, since the index may
        // point at the clip being removed.
        stopTrack();
        composeMessageAttachmentContainer.removeViewAt(index);
        File file = audioFiles.remove(index);

        if (fromCompose) {
            // deleteOnExit only schedules deletion for when the VM exits; the file stays on disk
            // until then.
            file.deleteOnExit();
        }

        updateScrollViewVisibility();
    }

    @Override
    public void onBackPressed() {
        // Clips still in the compose area are deleted from disk when the user backs out; sent
        // clips were already cleared from audioFiles and are kept.
        deleteAttachments();
        super.onBackPressed();
    }

    private void deleteAttachments() {
        // Removing from the end keeps the remaining indices valid during the loop.
        for (int i = audioFiles.size() - 1; i >= 0; i--) {
            File file = audioFiles.remove(i);
            file.delete();
        }
    }

    private void playTrackAt(int index) {


        File file = audioFiles.get(index);
        ImageButton playPauseButton;

        // A tap while any clip is playing only stops it, even on a different clip; a second tap
        // then starts the chosen one.
        if (player != null && player.isPlaying()) {
            stopTrack();
        } else {

            if (file != null) {

                // On completion stopTrack resets this clip's icon and releases the player.
                startPlaying(file, mp -> stopTrack());
                View childAt = composeMessageAttachmentContainer.getChildAt(index);

                if (childAt != null) {
                    playPauseButton = childAt.findViewById(R.id.play_pause_button);
                    playPauseButton.setImageResource(R.drawable.ic_stop);
                }

                lastPlayedIndex = index;
            }

        }
    }

    private void stopTrack() {
        // getChildAt returns null for -1 or any index past the end, and then nothing is reset or
        // released.
        View childAt = composeMessageAttachmentContainer.getChildAt(lastPlayedIndex);
        ImageButton playPauseButton;

        if (childAt != null) {
            playPauseButton = childAt.findViewById(R.id.play_pause_button);
            playPauseButton.setImageResource(R.drawable.ic_play);
            stopPlaying();
        }
        // Reset in all cases, so the next stopTrack finds no clip to reset.
        lastPlayedIndex = -1;
    }
}
