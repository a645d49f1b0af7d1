/*
 * Maps a MIME type to one icon by testing its text, and derives the colour from that icon, so an
 * icon and its colour always agree.
 */
package com.renrira.ssms.util;

import android.content.Context;

import com.renrira.ssms.R;

/**
 * The icon-font glyph (a string resource, for SSMSIconsTextView) and colour of a file's kind.
 */
public class MimeTypeHelper {

    public static int getMimeTypeIcon(String mimeType) {
        String type = mimeType == null ? "" : mimeType;
        // Tests run in order and the first match wins. "application/msword" and the
        // wordprocessingml type both contain "word", "application/x-zip-compressed" gives the
        // archive icon, and a null or unknown type gives the generic attach icon.
        return type.startsWith("image/") ? R.string.ssms_icon_file_image
                : type.equals("application/pdf") ? R.string.ssms_icon_file_pdf
                : type.contains("word") ? R.string.ssms_icon_file_word
                : type.contains("powerpoint") || type.contains("presentation") ? R.string.ssms_icon_file_powerpoint
                : type.contains("zip") || type.contains("compressed") ? R.string.ssms_icon_file_archive
                : R.string.ssms_icon_attach;
    }

    public static int getMimeTypeColor(Context context, String mimeType) {
        int icon = getMimeTypeIcon(mimeType);
        // Each of the six icons has its own colour. For example, "image/png" gives the image icon
        // and therefore green 500.
        return Util.getColor(context, icon == R.string.ssms_icon_file_image ? R.color.material_green_500
                : icon == R.string.ssms_icon_file_pdf ? R.color.material_red_500
                : icon == R.string.ssms_icon_file_word ? R.color.material_blue_500
                : icon == R.string.ssms_icon_file_powerpoint ? R.color.material_orange_700
                : icon == R.string.ssms_icon_file_archive ? R.color.material_brown_500
                : R.color.material_grey_600);
    }
}
