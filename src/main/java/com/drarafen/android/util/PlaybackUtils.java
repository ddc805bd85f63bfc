/*
 * Formats playback time as mm:ss and classifies records by MIME type prefix.
 */
package com.drarafen.android.util;

import com.drarafen.android.model.Record;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class PlaybackUtils {

    public static String formatPlaybackTime(float seconds) {
        // Adding 0.2 s before flooring makes 59.85 s show "01:00" and 125.3 s show "02:05".
        // Minutes are not capped at 59.
        int sec = (int) Math.floor(seconds + 0.2f);
        int min = (int) Math.floor(sec / 60f);
        sec = sec - min * 60;
        return String.format(Locale.ENGLISH, "%1$02d:%2$02d", min, sec);
    }

    public static boolean isAudioRecord(Record record) {
        // StringUtils.startsWith is null-safe, so a record without a MIME type counts as neither
        // audio nor text.
        return StringUtils.startsWith(record.getMimeType(), "audio/");
    }

    public static boolean isTextRecord(Record record) {
        return StringUtils.startsWith(record.getMimeType(), "text/");
    }

}
