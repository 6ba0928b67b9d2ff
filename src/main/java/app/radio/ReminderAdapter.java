/*
 * Shows the saved show reminders as cards and lets the user delete or edit them. Each card
 * displays the station, the show, an on-air marker, and a line with the repeat days and time. The
 * delete icon asks for confirmation, logs an analytics event, removes the reminder from
 * PrefsStore, cancels its alarm and drops the row. Tapping a card opens a dialog that edits one
 * Reminder object in place. Its Set button cancels and reschedules the alarm through
 * AlarmScheduler, saves the reminder, and reloads the whole list from the store. The
 * reminderDialog field lets the dialog's own buttons close the dialog that is currently shown.
 */
package app.radio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nodemtech.radioperu.R;

import model.Reminder;
import model.Station;
import app.radio2.AlarmScheduler;
import app.radio2.PrefsStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ReminderAdapter extends RecyclerView.Adapter {
    /**
     * Holds the dialog most recently shown by showReminderDialog; Cancel and Set dismiss through
     * this field.
     */
    Dialog reminderDialog = null;
    private final Context context;
    /**
     * reminders backs the rows and is replaced by setReminders; activeReminders is read from the
     * store at construction and again after each delete.
     */
    private ArrayList reminders, activeReminders;
    private final PrefsStore store;
    private final FirebaseAnalytics analytics;

    public ReminderAdapter(Context context, ArrayList reminders) {
        this.context = context;
        this.reminders = reminders;

        this.store = new PrefsStore(context);
        activeReminders = store.getReminders();
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Builds and shows the edit dialog for one station. The checkboxes and time field are filled
     * from the stored reminder, and every change is written straight into that Reminder object
     * until Set persists it.
     */
    private void showReminderDialog(Station s) {
        AlertDialog.Builder setReminderDialog = new AlertDialog.Builder(context);
        @SuppressLint("InflateParams") View dialogView = View.inflate(context, R.layout.dialog_set_reminder, null);

        // initialize views
        TextView title = dialogView.findViewById(R.id.txtStationName);
        title.setText("" + s.name);

        ImageView logo = dialogView.findViewById(R.id.imgIco);
        Glide.with(context)
                .load("" + s.imageUrl)
                .into(logo);

        CheckBox oneTimeReminder = dialogView.findViewById(R.id.rdOneTime);
        CheckBox mondayReminder = dialogView.findViewById(R.id.rdMon);
        CheckBox tuesdayReminder = dialogView.findViewById(R.id.rdTue);
        CheckBox wednesdayReminder = dialogView.findViewById(R.id.rdWed);
        CheckBox thursdayReminder = dialogView.findViewById(R.id.rdThu);
        CheckBox fridayReminder = dialogView.findViewById(R.id.rdFri);
        CheckBox saturdayReminder = dialogView.findViewById(R.id.rdSat);
        CheckBox sundayReminder = dialogView.findViewById(R.id.rdSun);
        final TextView timeText = dialogView.findViewById(R.id.editTextTime);

        // The stored reminder is stamped with the current station, so a saved reminder always
        // carries the station's id and name; the show name is set to the station name.
        final Reminder reminder = store.getReminderFor(s);
        reminder.showName = s.name;
        reminder.station = s;
        reminder.stationId = s.id;

        if (reminder.time != null) {
            timeText.setText("" + reminder.time);
        } else {
            // A new reminder defaults to 30 minutes from now, wrapping past midnight (for example,
            // 23:45 becomes 00:15). The default is also written to reminder.time, so Set works
            // even if the picker is never opened.
            Calendar defaultTime = Calendar.getInstance();
            defaultTime.add(Calendar.MINUTE, 30);
            DateFormat formatter = new SimpleDateFormat("HH:mm");
            timeText.setText(formatter.format(defaultTime.getTime()));
            reminder.time = formatter.format(defaultTime.getTime());
        }

        // An empty day list means a one-time reminder.
        if (reminder.days.size() == 0) {
            oneTimeReminder.setChecked(true);
        }

        // These boxes are checked before the listeners are attached further down, so restoring the
        // saved state does not fire the listener or change the day list.
        for (String day : reminder.days) {
            if (day.equals("MON")) {
                mondayReminder.setChecked(true);
            }

            if (day.equals("TUE")) {
                tuesdayReminder.setChecked(true);
            }

            if (day.equals("WED")) {
                wednesdayReminder.setChecked(true);
            }

            if (day.equals("THU")) {
                thursdayReminder.setChecked(true);
            }

            if (day.equals("FRI")) {
                fridayReminder.setChecked(true);
            }

            if (day.equals("SAT")) {
                saturdayReminder.setChecked(true);
            }

            if (day.equals("SUN")) {
                sundayReminder.setChecked(true);
            }
        }

        // The picker always opens at now plus 30 minutes, not at the reminder's stored time.
        timeText.setOnClickListener(view -> {
            Calendar mcurrentTime = Calendar.getInstance();
            mcurrentTime.add(Calendar.MINUTE, 30);
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);
            TimePickerDialog timePicker = new TimePickerDialog(
                    context, (picker, pickedHour, pickedMinute) -> {
                String hh = "" + pickedHour;
                String mm = "" + pickedMinute;

                // Pads single digits, so hour 9 and minute 5 become "09:05"; the field then shows
                // "09:05h".
                if (hh.length() == 1) {
                    hh = "0" + pickedHour;
                }

                if (mm.length() == 1) {
                    mm = "0" + mm;
                }

                reminder.time = hh + ":" + mm;
                reminder.alarmTime = hh + ":" + mm + "1";
                timeText.setText(reminder.time + "h");
            }, hour, minute, true
            );
            timePicker.setTitle("Select Time");
            timePicker.show();
        });

        // days is the same list object as reminder.days, so every add or remove edits the reminder
        // directly.
        final ArrayList days = reminder.days;
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (compoundButton, isChecked) -> {
            // Checking one-time clears the list and unchecks each day. Every day that flips to
            // unchecked re-enters this listener, and its else branch unchecks one-time as a side
            // effect. The setChecked(true) below restores it.
            if (compoundButton == oneTimeReminder) {
                if (isChecked) {
                    //clear every other day
                    days.clear();
                    mondayReminder.setChecked(false);
                    tuesdayReminder.setChecked(false);
                    wednesdayReminder.setChecked(false);
                    thursdayReminder.setChecked(false);
                    fridayReminder.setChecked(false);
                    saturdayReminder.setChecked(false);
                    sundayReminder.setChecked(false);

                    oneTimeReminder.setChecked(true);
                }
            } else {
                // Any change to a day box, on or off, clears one-time. Unchecking the last day
                // therefore leaves no box checked and an empty day list.
                oneTimeReminder.setChecked(false);
            }

            if (compoundButton == mondayReminder) {
                // The listener fires only when a box actually changes state, so adding a day here
                // follows a real unchecked-to-checked transition.
                if (isChecked) {
                    days.add("MON");
                } else {
                    days.remove("MON");
                }
            }

            if (compoundButton == tuesdayReminder) {
                if (isChecked) {
                    days.add("TUE");
                } else {
                    days.remove("TUE");
                }
            }

            if (compoundButton == wednesdayReminder) {
                if (isChecked) {
                    days.add("WED");
                } else {
                    days.remove("WED");
                }
            }

            if (compoundButton == thursdayReminder) {
                if (isChecked) {
                    days.add("THU");
                } else {
                    days.remove("THU");
                }
            }

            if (compoundButton == fridayReminder) {
                if (isChecked) {
                    days.add("FRI");
                } else {
                    days.remove("FRI");
                }
            }

            if (compoundButton == saturdayReminder) {
                if (isChecked) {
                    days.add("SAT");
                } else {
                    days.remove("SAT");
                }
            }

            if (compoundButton == sundayReminder) {
                if (isChecked) {
                    days.add("SUN");
                } else {
                    days.remove("SUN");
                }
            }

            reminder.days = days;
        };

        oneTimeReminder.setOnCheckedChangeListener(onCheckedChangeListener);
        mondayReminder.setOnCheckedChangeListener(onCheckedChangeListener);
        tuesdayReminder.setOnCheckedChangeListener(onCheckedChangeListener);
        wednesdayReminder.setOnCheckedChangeListener(onCheckedChangeListener);
        thursdayReminder.setOnCheckedChangeListener(onCheckedChangeListener);
        fridayReminder.setOnCheckedChangeListener(onCheckedChangeListener);
        saturdayReminder.setOnCheckedChangeListener(onCheckedChangeListener);
        sundayReminder.setOnCheckedChangeListener(onCheckedChangeListener);

        Button cancel = dialogView.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(view -> {
            if (reminderDialog != null) {
                reminderDialog.dismiss();
            }
        });

        Button set = dialogView.findViewById(R.id.btnSet);
        set.setOnClickListener(view -> {
            // Accepts only text containing a colon, which both the default and the picker's output
            // include.
            if (!timeText.getText().toString().contains(":")) {
                timeText.setError("Please Set a time for your reminder!");
            } else {
                // The alarm for the reminder the store currently holds for this station is
                // cancelled first, so the previous schedule does not stay active alongside the new
                // one.
                AlarmScheduler.cancelAlarm(context, store.getReminderFor(s));
                // The one-time flag comes from the checkbox, not from the size of the day list.
                AlarmScheduler.scheduleAlarm(context, reminder, oneTimeReminder.isChecked()); //this will schedule an alarm
                store.saveReminder(reminder);
                // Reloads the list from the store so a new or edited reminder appears in its row.
                setReminders(store.getReminders());
                Toast.makeText(context, "Reminder Set!", Toast.LENGTH_SHORT).show();

                if (reminderDialog != null) {
                    reminderDialog.dismiss();
                }
            }
        });

        setReminderDialog.setView(dialogView);
        reminderDialog = setReminderDialog.show();
    }

    /**
     * Fills one card from reminders at position and wires its delete and edit actions.
     */
    public void bindReminder(ReminderViewHolder holder, int position) {
        // Only onAir == 1 shows the red on-air icon; any other value hides it.
        if (((Reminder) reminders.get(position)).onAir == 1) {
            holder.onAirIcon.setVisibility(View.VISIBLE);
            holder.onAirIcon.setColorFilter(context.getResources().getColor(R.color.colorRedLove), PorterDuff.Mode.SRC_IN);
        } else {
            holder.onAirIcon.setVisibility(View.GONE);
            holder.onAirIcon.setColorFilter(context.getResources().getColor(R.color.colorGrey), PorterDuff.Mode.SRC_IN);
        }

        holder.stationName.setText("" + ((Reminder) reminders.get(position)).station.name);
        holder.showName.setText("" + ((Reminder) reminders.get(position)).showName);
        Glide.with(context)
                .load(((Reminder) reminders.get(position)).station.imageUrl)
                .into(holder.stationImage);
        // Uses the 12-hour form when formatTime12h returns non-null, otherwise the raw stored time
        // string.
        String time = AlarmScheduler.formatTime12h(((Reminder) reminders.get(position)).time) == null ? ((Reminder) reminders.get(position)).time : AlarmScheduler.formatTime12h(((Reminder) reminders.get(position)).time);
        String freq = "";

        ArrayList days = ((Reminder) reminders.get(position)).days;

        // One day gives "Every " plus the full day name. Several days give comma-joined codes with
        // a trailing comma, so MON and WED show as "MON,WED, : " followed by the time. No days
        // gives "One Time Reminder".
        if (days.size() == 1) {
            freq += ("Every " + AlarmScheduler.dayAbbrevToFullName((String) days.get(0)));
        } else if (days.size() > 0) {
            for (Object d : days) {
                freq += ((String) d + ",");
            }
        } else {
            freq += "One Time Reminder";
        }

        holder.frequencyText.setText(freq + " : " + time);


        holder.notifyIcon.setImageResource(R.drawable.ic_delete_cross);
        holder.notifyIcon.setColorFilter(context.getResources().getColor(R.color.colorRedLove), PorterDuff.Mode.SRC_IN);

        // The position captured here is the one from this bind; notifyDataSetChanged after a
        // removal rebinds every row, so the listeners pick up the shifted positions.
        holder.notifyIcon.setOnClickListener(view -> {
            AlertDialog.Builder deleteAlert = new AlertDialog.Builder(context);
            deleteAlert.setMessage("Remove from Reminders?");

            deleteAlert.setPositiveButton("Yes", (dialogInterface, i) -> {
                // The analytics values and the alarm cancel read reminders.get(position), so they
                // must run before the row is removed from the list.
                Bundle bundle = new Bundle();
                bundle.putString("show_name", ((Reminder) reminders.get(position)).showName);
                bundle.putString("station_name", ((Reminder) reminders.get(position)).station.name);
                analytics.logEvent("ACTION_REMOVE_REMINDER", bundle);

                store.removeReminder((Reminder) reminders.get(position));
                AlarmScheduler.cancelAlarm(context, (Reminder) reminders.get(position));
                Toast.makeText(context, "Reminder disabled!", Toast.LENGTH_LONG).show();

                activeReminders = store.getReminders();
                reminders.remove(position);
                notifyDataSetChanged();
            });

            deleteAlert.setNegativeButton("No", (dialogInterface, i) -> dialogInterface.dismiss());
            deleteAlert.show();
        });

        // Opens the edit dialog for this row's station; the dialog loads the reminder from the
        // store again rather than using this list entry.
        holder.cardView.setOnClickListener(view -> showReminderDialog(((Reminder) reminders.get(position)).station));
    }

    @NonNull
    @Override
    public ReminderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.row_show_reminder, parent, false);
        return new ReminderViewHolder(view);
    }

    /**
     * Replaces the backing list and redraws every row.
     */
    public void setReminders(ArrayList reminders) {
        this.reminders = reminders;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindReminder((ReminderViewHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    /**
     * Looks up a row's views once when the row is inflated, so binding only sets their contents.
     */
    public static class ReminderViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView stationName, showName, frequencyText;
        ImageView notifyIcon, onAirIcon, stationImage;

        public ReminderViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardReminder);
            stationName = itemView.findViewById(R.id.txtStationName);
            showName = itemView.findViewById(R.id.txtShowName);
            frequencyText = itemView.findViewById(R.id.txtStationFrequency);
            notifyIcon = itemView.findViewById(R.id.imgNotify);
            onAirIcon = itemView.findViewById(R.id.imgOnAir);
            stationImage = itemView.findViewById(R.id.imgStationPic);
        }
    }
}
