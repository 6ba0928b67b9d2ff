/*
 * Shows favourite stations and lets the user open a station, remove a favourite, or set a reminder
 * for it. getView binds each row from the shared stations list. The icon and card forward the
 * Station to the StationListener, and the delete cross removes the favourite from PrefsStore and
 * the list after confirmation. The reminder icon is tinted by whether PrefsStore has a reminder
 * and opens showReminderDialog. That dialog edits a Reminder from PrefsStore in place. Set cancels
 * the stored reminder's alarm, schedules the edited one through AlarmScheduler and saves it. The
 * dialog field is shared so the Cancel and Set buttons can dismiss the dialog they belong to.
 */
package app.radio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nodemtech.radioperu.R;

import app.radio2.AlarmScheduler;
import app.radio2.PrefsStore;
import listener.StationListener;
import model.Reminder;
import model.Station;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class StationAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Elements are Station objects, cast at each use in getView.
     */
    private ArrayList stations;
    private final PrefsStore storage;
    /**
     * Assigned only at the end of showReminderDialog and read by its buttons; it stays null until
     * a reminder dialog has been shown.
     */
    Dialog dialog = null;
    /**
     * Snapshot of stored favourites, loaded in the constructor and reloaded after each removal.
     */
    private ArrayList favourites;
    private final StationListener listener;
    private final FirebaseAnalytics analytics;

    /**
     * Builds the reminder dialog from the station and its stored reminder, wires the time picker,
     * day boxes and buttons, then shows it and records it in dialog.
     */
    private void showReminderDialog(final Station selectedStation) {
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        final View view = View.inflate(context, R.layout.dialog_set_reminder, null);
        TextView stationName = view.findViewById(R.id.txtStationName);
        stationName.setText("" + selectedStation.name);
        ImageView imgIco = view.findViewById(R.id.imgIco);
        Glide.with(context)
            .load("" + selectedStation.imageUrl)
            .into(imgIco);
        final CheckBox chkOneTime = view.findViewById(R.id.rdOneTime);
        final CheckBox chkMon = view.findViewById(R.id.rdMon);
        final CheckBox chkTue = view.findViewById(R.id.rdTue);
        final CheckBox chkWed = view.findViewById(R.id.rdWed);
        final CheckBox chkThu = view.findViewById(R.id.rdThu);
        final CheckBox chkFri = view.findViewById(R.id.rdFri);
        final CheckBox chkSat = view.findViewById(R.id.rdSat);
        final CheckBox chkSun = view.findViewById(R.id.rdSun);
        final TextView timeView = view.findViewById(R.id.editTextTime);

        // The station fields are overwritten on the loaded reminder so the saved reminder always
        // matches the station being edited.
        final Reminder reminder = storage.getReminderFor(selectedStation);
        reminder.stationName = selectedStation.name;
        reminder.showName = selectedStation.name;
        reminder.station = selectedStation;
        reminder.stationId = selectedStation.id;

        // With no stored time, the default is now plus 30 minutes, e.g. 21:45 becomes "22:15" and
        // 23:50 wraps to "00:20". It is written to the reminder too, so Set works without opening
        // the picker.
        if (reminder.time != null) {
            timeView.setText("" + reminder.time);
        } else {
            Calendar mcurrentTime = Calendar.getInstance();
            mcurrentTime.add(Calendar.MINUTE, 30);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            timeView.setText(sdf.format(mcurrentTime.getTime()));
            reminder.time = sdf.format(mcurrentTime.getTime());
        }
        // An empty day list is treated as a one-time reminder.
        if (reminder.days.size() == 0) {
            chkOneTime.setChecked(true);
        }
        // Boxes are ticked here before the listeners are attached below, so pre-filling does not
        // re-add days to the list; unknown day codes are ignored.
        for (String d : reminder.days) {
            if (d.equals("MON")) {
                chkMon.setChecked(true);
            }
            if (d.equals("TUE")) {
                chkTue.setChecked(true);
            }
            if (d.equals("WED")) {
                chkWed.setChecked(true);
            }
            if (d.equals("THU")) {
                chkThu.setChecked(true);
            }
            if (d.equals("FRI")) {
                chkFri.setChecked(true);
            }
            if (d.equals("SAT")) {
                chkSat.setChecked(true);
            }
            if (d.equals("SUN")) {
                chkSun.setChecked(true);
            }
        }
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens at now plus 30 minutes, not at the reminder's current
                // time.
                Calendar mcurrentTime = Calendar.getInstance();
                mcurrentTime.add(Calendar.MINUTE, 30);
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Single-digit values are zero-padded, e.g. 9 and 5 become "09:05".
                        String hh = "" + selectedHour;
                        String mm = "" + selectedMinute;
                        if (hh.length() == 1) {
                            hh = "0" + selectedHour;
                        }
                        if (mm.length() == 1) {
                            mm = "0" + mm;
                        }
                        reminder.time = hh + ":" + mm;
                        reminder.alarmTime = hh + ":" + mm + "1";
                        // The display carries an "h" suffix; the Set check only looks for ":", so
                        // this text still passes.
                        timeView.setText(("" + reminder.time) + "h");
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });
        // This is the reminder's own list, so the listener changes reminder.days directly.
        final ArrayList days = reminder.days;
        // "One time" and the weekdays exclude each other
        CompoundButton.OnCheckedChangeListener dayListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ticking One time clears the days and unticks each weekday. Each untick re-enters
                // this listener, which unticks One time and removes that day. The final
                // setChecked(true) re-enters once more, finds nothing left to change, and leaves
                // One time ticked with an empty list.
                if (compoundButton == chkOneTime) {
                    if (b) {
                        days.clear();
                        chkMon.setChecked(false);
                        chkTue.setChecked(false);
                        chkWed.setChecked(false);
                        chkThu.setChecked(false);
                        chkFri.setChecked(false);
                        chkSat.setChecked(false);
                        chkSun.setChecked(false);
                        chkOneTime.setChecked(true);
                    }
                } else {
                    // Any weekday change unticks One time, so choosing a day switches the reminder
                    // to repeating. Unticking every day leaves no box ticked and an empty list.
                    chkOneTime.setChecked(false);
                }
                if (compoundButton == chkMon) {
                    if (b) {
                        // setChecked fires only on a real state change, so each tick adds its code
                        // once and each untick removes it once.
                        days.add("MON");
                    } else {
                        days.remove("MON");
                    }
                }
                if (compoundButton == chkTue) {
                    if (b) {
                        days.add("TUE");
                    } else {
                        days.remove("TUE");
                    }
                }
                if (compoundButton == chkWed) {
                    if (b) {
                        days.add("WED");
                    } else {
                        days.remove("WED");
                    }
                }
                if (compoundButton == chkThu) {
                    if (b) {
                        days.add("THU");
                    } else {
                        days.remove("THU");
                    }
                }
                if (compoundButton == chkFri) {
                    if (b) {
                        days.add("FRI");
                    } else {
                        days.remove("FRI");
                    }
                }
                if (compoundButton == chkSat) {
                    if (b) {
                        days.add("SAT");
                    } else {
                        days.remove("SAT");
                    }
                }
                if (compoundButton == chkSun) {
                    if (b) {
                        days.add("SUN");
                    } else {
                        days.remove("SUN");
                    }
                }
                reminder.days = days;
            }
        };
        // One listener serves all eight boxes and tells them apart by identity comparison.
        chkOneTime.setOnCheckedChangeListener(dayListener);
        chkMon.setOnCheckedChangeListener(dayListener);
        chkTue.setOnCheckedChangeListener(dayListener);
        chkWed.setOnCheckedChangeListener(dayListener);
        chkThu.setOnCheckedChangeListener(dayListener);
        chkFri.setOnCheckedChangeListener(dayListener);
        chkSat.setOnCheckedChangeListener(dayListener);
        chkSun.setOnCheckedChangeListener(dayListener);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        });
        Button btnSet = view.findViewById(R.id.btnSet);
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the default time and a picked time contain ":", so this check blocks only a
                // cleared or replaced text.
                if (!timeView.getText().toString().contains(":")) {
                    timeView.setError("Please Set a time for your reminder!");
                    return;
                }
                // The stored reminder's alarm is cancelled before the edited one is scheduled, so
                // changing a reminder does not leave its previous alarm set.
                AlarmScheduler.cancelAlarm(context, storage.getReminderFor(selectedStation));
                // The One time box decides whether the alarm is scheduled as one-time or
                // repeating.
                AlarmScheduler.scheduleAlarm(context, reminder, chkOneTime.isChecked());
                storage.saveReminder(reminder);
                Toast.makeText(context, "Reminder Set!", Toast.LENGTH_SHORT).show();
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        });
        mBuilder.setView(view);
        // show() returns the dialog; keeping it lets the Cancel and Set handlers dismiss it.
        dialog = mBuilder.show();
    }

    public StationAdapter(Context c, ArrayList s, StationListener listener) {
        context = c;
        stations = s;
        this.listener = listener;
        storage = new PrefsStore(c);
        favourites = storage.getFavourites();
        analytics = FirebaseAnalytics.getInstance(c);
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        StationHolder holder;
        if (view == null) {
            holder = new StationHolder();
            view = View.inflate(context, R.layout.row_station, null);
            holder.frequencyView = view.findViewById(R.id.txtStationFrequency);
            holder.nameView = view.findViewById(R.id.txtStationName);
            holder.favView = view.findViewById(R.id.imgFav);
            holder.iconView = view.findViewById(R.id.imgIco);
            holder.reminderView = view.findViewById(R.id.imgReminder);
            holder.cardView = view.findViewById(R.id.card_container);
            view.setTag(holder);
        } else {
            holder = (StationHolder) view.getTag();
        }
        // A null or empty image URL gets the default icon, set explicitly so a recycled row does
        // not keep the previous station's image.
        if (((Station) stations.get(position)).imageUrl != null) {
            if (((Station) stations.get(position)).imageUrl.isEmpty()) {
                holder.iconView.setImageResource(R.drawable.ic_radio_outline);
            } else {
                Glide.with(context)
                    .load("" + ((Station) stations.get(position)).imageUrl)
                    .into(holder.iconView);
            }
        } else {
            holder.iconView.setImageResource(R.drawable.ic_radio_outline);
        }
        // Listeners are rebound on every call because rows are recycled; each listener reads the
        // station at the position captured for this bind.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onStationSelected((Station) stations.get(position));
                }
            }
        });
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onStationSelected((Station) stations.get(position));
                }
            }
        });
        holder.nameView.setText(("" + ((Station) stations.get(position)).name));
        // A missing frequency is shown as "-".
        holder.frequencyView.setText(((Station) stations.get(position)).frequency == null ? "-" : ((Station) stations.get(position)).frequency);
        // Every row shows a red delete cross as its remove control.
        holder.favView.setImageResource(R.drawable.ic_delete_cross);
        holder.favView.setColorFilter(context.getResources().getColor(R.color.colorRedLove), PorterDuff.Mode.SRC_IN);
        holder.favView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setMessage("Remove from Favourites?");
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is read for storage and analytics before the list entry is
                        // removed; removing first would log the following station's name. The
                        // favourites snapshot, toast and refresh follow, then the listener is told
                        // to update the player.
                        storage.removeFavourite(((Station) stations.get(position)).name);
                        ((ImageView) v).setColorFilter(context.getResources().getColor(R.color.colorGrey), PorterDuff.Mode.SRC_IN);
                        Bundle params = new Bundle();
                        params.putString("station_name", ((Station) stations.get(position)).name);
                        analytics.logEvent("ACTION_REMOVE_FAV", params);
                        stations.remove(position);
                        favourites = storage.getFavourites();
                        Toast.makeText(context, "Removed from Favourites!", Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onPlayerUpdate();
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
        // Both tints are set explicitly so a recycled row never keeps another station's reminder
        // state.
        if (storage.hasReminderFor((Station) stations.get(position))) {
            holder.reminderView.setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        } else {
            holder.reminderView.setColorFilter(context.getResources().getColor(R.color.colorGrey), PorterDuff.Mode.SRC_IN);
        }
        holder.reminderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reminder dialog for the station at this row's bound position.
                showReminderDialog((Station) stations.get(position));
            }
        });
        return view;
    }

    /**
     * Replaces the list and triggers a rebind of all visible rows.
     */
    public void setStations(ArrayList stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are not clickable as a whole; the icon, card and buttons carry their own listeners.
        return false;
    }

    /**
     * Caches a row's child views in the view tag between binds.
     */
    public static class StationHolder {
        TextView nameView;
        TextView frequencyView;
        ImageView favView;
        ImageView reminderView;
        RoundedImageView iconView;
        CardView cardView;
    }
}
