/*
 * Converts media positions and durations in milliseconds into a percentage or a clock string, and
 * reads a duration from a media URI.
 */
package app.radio2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

/**
 * Small reusable time helpers.
 */
public abstract class TimeUtils {
    public static int percentage(long currentPosition, long duration) {
        // Both values are cut to whole seconds first: 45,500 of 180,000 ms gives 45/180, which is
        // 25. A duration under one second makes the divisor 0, giving 0 for a zero position and
        // Integer.MAX_VALUE otherwise.
        long pos = (int) (currentPosition / 1000);
        long dura = (int) (duration / 1000);
        return (int) ((((double) pos) / ((double) dura)) * 100.0d);
    }
    public static int readDuration(Context context, String uri) {
        try {
            Uri u = Uri.parse(uri);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, u);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing or non-numeric duration throws NumberFormatException, which is caught
            // below and returns 0.
            return Integer.parseInt(duration);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * 3,725,000 ms gives "1:2:05", because minutes are not padded.
     */
    public static String formatTime(long time) {
        int h = (int) (time / (1000 * 60 * 60));
        time %= 1000 * 60 * 60;
        int m = (int) (time / (1000 * 60));
        time %= 1000 * 60;
        int s = (int) (time / 1000);
        String ret = "";
        if (h > 0) {
            ret += h + ":";
        }
        ret += m + ":";
        if (s < 10) {
            ret += "0" + s;
        } else {
            ret += "" + s;
        }
        return ret;
    }
}
