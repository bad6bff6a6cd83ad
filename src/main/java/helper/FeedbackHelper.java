/*
 * Gathers a feedback message through chained setters, a tag list and picked image Uris, then
 * offers it to the apps that handle a send intent through a chooser. pickImage and
 * handleImageResult share one request code with ImagePicker, and send and handleFeedbackResult
 * share another, so the host activity passes its results to both handlers. The setters should run
 * before send, because the subject and buildText read appName, version, content and accentColor at
 * that moment.
 */
package helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;
import util.ImagePicker;

/**
 * Collects a feedback (text, tags, up to five images) and sends it as a mail through the user's
 * mail app. The address is the "feedback_email" setting.
 */
public class FeedbackHelper implements TagStore {
    public static final String KEY_FEEDBACK_EMAIL = "feedback_email";
    public static final int MAX_ATTACHMENTS = 5;
    /**
     * Two distinct request codes let the host tell the image pick's result from the send's.
     */
    private static final int REQUEST_PICK_IMAGE = 0x3F1;
    private static final int REQUEST_SEND = 0x3F2;

    private final Activity activity;
    private final List<String> tags = new ArrayList<>();
    private final List<Uri> attachments = new ArrayList<>();
    private String appName;
    private String version;
    private String fileProvider;
    private int accentColor;
    private String content;

    public FeedbackHelper(Activity activity) {
        this.activity = activity;
    }

    public FeedbackHelper setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public FeedbackHelper setVersion(String version) {
        this.version = version;
        return this;
    }

    /** Authority used to share attachments that are plain files. */
    public FeedbackHelper setFileProvider(String fileProvider) {
        this.fileProvider = fileProvider;
        return this;
    }

    /** The colour of the screen that sends; kept with the feedback's details. */
    public FeedbackHelper setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return this;
    }

    public FeedbackHelper setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public List<String> getTags() {
        return tags;
    }

    /** The picked images, changed in place by the caller. */
    public List<Uri> getAttachments() {
        return attachments;
    }

    public void pickImage() {
        // Picking stops once five images are held; getAttachments returns the live list, so
        // removing an image makes room again.
        if (attachments.size() < MAX_ATTACHMENTS) {
            ImagePicker.pick(activity, REQUEST_PICK_IMAGE);
        }
    }

    public boolean handleImageResult(int requestCode, int resultCode, Intent data, ImagePicker.CheckCallback callback) {
        return ImagePicker.handleResult(REQUEST_PICK_IMAGE, requestCode, resultCode, data, callback);
    }

    /** True for the send's result; mail apps report no outcome, so any result counts as sent. */
    public boolean handleFeedbackResult(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_SEND;
    }

    public void send() {
        ArrayList<Uri> streams = new ArrayList<>();
        for (Uri uri : attachments) {
            // file: Uris are rewrapped through the FileProvider so the receiving app can read
            // them; without a provider they pass as they are, and other schemes always pass
            // unchanged.
            if ("file".equals(uri.getScheme()) && fileProvider != null) {
                uri = FileProvider.getUriForFile(activity, fileProvider, new File(uri.getPath()));
            }
            streams.add(uri);
        }
        Intent intent = new Intent(streams.isEmpty() ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType(streams.isEmpty() ? "message/rfc822" : "image/*");
        String email = AppSettings.getInstance().getString(KEY_FEEDBACK_EMAIL, "");
        // When the setting is empty, no recipient is filled in and the user enters one in the mail
        // app.
        if (!email.isEmpty()) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " " + version + " feedback");
        intent.putExtra(Intent.EXTRA_TEXT, buildText());
        if (!streams.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
            // Read permission lets the chosen app open the content Uris passed in EXTRA_STREAM.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivityForResult(
                Intent.createChooser(intent, activity.getString(R.string.feedback_send_with)), REQUEST_SEND);
    }

    private String buildText() {
        StringBuilder text = new StringBuilder();
        // A null content becomes an empty body, and a blank line separates it from the details
        // below.
        text.append(content == null ? "" : content).append("\n\n");
        if (!tags.isEmpty()) {
            text.append("Tags: ").append(String.join(", ", tags)).append('\n');
        }
        text.append("App: ").append(appName).append(' ').append(version).append('\n');
        text.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE).append('\n');
        // toHexString prints the full ARGB value, so 0xFF2196F3 becomes "Accent: #ff2196f3";
        // leading zeros are dropped, so a zero alpha gives a shorter string.
        text.append("Accent: #").append(Integer.toHexString(accentColor)).append('\n');
        return text.toString();
    }
}
