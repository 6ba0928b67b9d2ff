/*
 * Lists recording files as rows and lets the user play or delete each one. Each bind wraps the
 * row's File in a fresh Station. It reads the file's duration, and a zero duration marks the row
 * unreadable and logs an analytics event. Otherwise the icon and name pass the Station to the
 * StationListener. The delete control asks for confirmation, deletes the file, logs the action and
 * drops the entry from the shared list. It then signals that playback stopped when the stored
 * station has the same name.
 */
package app.radio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nodemtech.radioperu.R;

import app.radio2.PrefsStore;
import app.radio2.TimeUtils;
import listener.StationListener;
import model.Station;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class RecordingAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Elements are File objects; getView and the delete handler cast each entry to File.
     */
    private ArrayList recordings;
    private final PrefsStore storage;
    private final StationListener listener;
    private final FirebaseAnalytics analytics;

    /**
     * Swapping the list must be followed by notifyDataSetChanged so the list view rebinds; the
     * delete handler calls this with the same list after removing an entry.
     */
    public void setRecordings(ArrayList recordings) {
        this.recordings = recordings;
        notifyDataSetChanged();
    }

    public RecordingAdapter(Context c, ArrayList s, StationListener listener) {
        context = c;
        recordings = s;
        this.listener = listener;
        // Only read in the delete handler, to compare the stored station's name with the deleted
        // file's name.
        storage = new PrefsStore(c);
        analytics = FirebaseAnalytics.getInstance(c);
    }

    @Override
    public int getCount() {
        return recordings.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        RecordingHolder holder;
        // A new Station per bind, so each click listener created below captures the Station for
        // this row's file rather than a shared object.
        final Station station = new Station();
        // Views are inflated and looked up only for new rows; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            holder = new RecordingHolder();
            view = View.inflate(context, R.layout.row_record, null);
            holder.nameView = view.findViewById(R.id.txtStationName);
            holder.durationView = view.findViewById(R.id.txtDuration);
            holder.sizeView = view.findViewById(R.id.txtFileSize);
            holder.favView = view.findViewById(R.id.imgFav);
            holder.iconView = view.findViewById(R.id.imgIco);
            holder.corruptView = view.findViewById(R.id.imgCorrupt);
            view.setTag(holder);
        } else {
            holder = (RecordingHolder) view.getTag();
        }
        station.name = ((File) recordings.get(position)).getName();
        station.streamUrl = ((File) recordings.get(position)).getAbsolutePath();
        station.album = "My Recording";
        station.recording = true;
        station.imageUrl = "Recording";
        // A result of 0 is taken to mean the file could not be read, and selects the corrupt
        // branch.
        int duration = TimeUtils.readDuration(context, station.streamUrl);
        if (duration != 0) {
            holder.corruptView.setVisibility(View.GONE);
            // Listeners are set in one branch and cleared in the other because a recycled row
            // still carries the listeners of whatever it showed before.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onStationSelected(station);
                    }
                }
            });
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onStationSelected(station);
                    }
                }
            });
            // Minutes are not wrapped at 60: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds,
            // so "02:05"; 3900000 ms gives "65:00".
            String hms = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
            );
            holder.durationView.setText("" + hms);
        } else {
            // Clearing the listeners stops a recycled row from playing a file that cannot be
            // opened.
            holder.corruptView.setVisibility(View.VISIBLE);
            holder.iconView.setOnClickListener(null);
            holder.nameView.setOnClickListener(null);
            holder.durationView.setText("Cannot open media!");
            Bundle params = new Bundle();
            params.putString("station_name", station.name);
            analytics.logEvent("CORRUPT_MEDIA", params);
        }
        // Computed once so the row text and the delete analytics event report the same size
        // string.
        final String sizeText = Formatter.formatShortFileSize(context, ((File) recordings.get(position)).length());
        holder.favView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setMessage("Delete this recording ?");
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((File) recordings.get(position)).delete();
                        // The file is deleted before the list entry is removed, so the File is
                        // still reachable at this position.
                        Bundle params = new Bundle();
                        params.putString("media_name", station.name);
                        params.putString("media_size", sizeText);
                        analytics.logEvent("ACTION_DELETE_MEDIA", params);
                        // Removal is by the index captured when the row was bound, followed by a
                        // refresh through setRecordings.
                        recordings.remove(position);
                        setRecordings(recordings);
                        if (null != listener) {
                            // A name match means the deleted file is the station currently stored,
                            // so the listener is told playback stopped.
                            if (storage.getStation().name.equals(station.name)) {
                                listener.onPlaybackStopped();
                            }
                        }
                    }
                });

                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        });
        holder.nameView.setText(("" + station.name));
        holder.sizeView.setText(("" + sizeText));
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows themselves are not clickable; all interaction goes through the child views' own
        // listeners.
        return false;
    }

    /**
     * Caches a row's child views in the view tag so getView avoids repeated findViewById calls.
     */
    public static class RecordingHolder {
        TextView nameView;
        TextView durationView;
        TextView sizeView;
        ImageView favView;
        RoundedImageView iconView;
        ImageView corruptView;
    }
}
