/*
 * Shows a list of radio stations in a RecyclerView, where entries named "AD" become inline banner
 * ad rows and every other entry is a station card. Each card has three controls: tapping the card
 * or its icon calls the StationListener, the heart toggles a favourite, and the bell opens a
 * reminder dialog. Favourites, reminders and the ads-enabled flag all live in one PrefsStore. The
 * reminder dialog edits a Reminder fetched from that store, cancels the stored alarm, schedules
 * the new one through AlarmScheduler and then saves the reminder. Favourite and reminder state is
 * read again from the store on each bind, so icon colours follow the saved data.
 */
package app.radio;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bellelor.radiokenya.MainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nodemtech.radioperu.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import listener.StationListener;
import model.Reminder;
import model.Station;
import app.radio2.AlarmScheduler;
import app.radio2.PrefsStore;

public class StationAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflation, Glide, toasts and resources. Ad binding also casts it to MainActivity,
     * so the adapter must be created with that activity when ad rows occur.
     */
    private final Context context;
    /**
     * Holds the list passed to the constructor. Until setStations replaces it, it is the same list
     * object as stations, so addStations also appends to it.
     */
    private final ArrayList originalStations;
    private final StationListener listener;
    private final PrefsStore store;
    private final FirebaseAnalytics analytics;

    private ArrayList stations;
    /**
     * Cached copy of the store's favourites, refreshed by isFavourite and by the favourite click
     * handler before use.
     */
    private ArrayList favourites;

    /**
     * Last reminder dialog shown, kept so the Cancel and Set buttons can dismiss it.
     */
    Dialog dialog = null;


    public StationAdapter2(Context context, ArrayList stations, StationListener listener) {
        this.context = context;
        this.originalStations = stations;
        this.stations = stations;
        this.listener = listener;
        store = new PrefsStore(context);
        favourites = store.getFavourites();
        analytics = FirebaseAnalytics.getInstance(context);
    }


    private void showReminderDialog(Station station) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final View customLayout = View.inflate(context, R.layout.dialog_set_reminder, null);

        ((TextView) customLayout.findViewById(R.id.txtStationName)).setText(station.name + "");
        ImageView imgIco = customLayout.findViewById(R.id.imgIco);
        Glide.with(context).load(station.imageUrl + "").into(imgIco);

        //Widgets
        CheckBox rdOneTime = customLayout.findViewById(R.id.rdOneTime);
        CheckBox rdMon = customLayout.findViewById(R.id.rdMon);
        CheckBox rdTue = customLayout.findViewById(R.id.rdTue);
        CheckBox rdWed = customLayout.findViewById(R.id.rdWed);
        CheckBox rdThu = customLayout.findViewById(R.id.rdThu);
        CheckBox rdFri = customLayout.findViewById(R.id.rdFri);
        CheckBox rdSat = customLayout.findViewById(R.id.rdSat);
        CheckBox rdSun = customLayout.findViewById(R.id.rdSun);
        TextView editTextTime = customLayout.findViewById(R.id.editTextTime);


        // The reminder comes from the store for this station and is then filled with the station's
        // identity before it is edited.
        final Reminder reminder = store.getReminderFor(station);
        reminder.stationName = station.name;
        reminder.showName = station.name;
        reminder.station = station;
        reminder.stationId = station.id;

        // With no saved time, the field and reminder.time default to now plus 30 minutes, for
        // example 21:40 becomes "22:10".
        if (reminder.time != null) {
            editTextTime.setText(reminder.time + "");
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, 30); //default is in 30 mins
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            editTextTime.setText(sdf.format(calendar.getTime()));
            reminder.time = sdf.format(calendar.getTime());
        }

        // No saved days means a one-time reminder, so that box starts checked.
        if (reminder.days.size() == 0) {
            rdOneTime.setChecked(true);
        }

        // These boxes are checked before any listener is attached at the end of the setup, so
        // restoring saved days does not add them to the list a second time.
        for (String s : reminder.days) {
            if (s.equals("MON")) rdMon.setChecked(true);
            if (s.equals("TUE")) rdTue.setChecked(true);
            if (s.equals("WED")) rdWed.setChecked(true);
            if (s.equals("THU")) rdThu.setChecked(true);
            if (s.equals("FRI")) rdFri.setChecked(true);
            if (s.equals("SAT")) rdSat.setChecked(true);
            if (s.equals("SUN")) rdSun.setChecked(true);
        }


        editTextTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default to 30 minutes from now
                final Calendar c = Calendar.getInstance();
                c.add(Calendar.MINUTE, 30);
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);
                // Launch Time Picker Dialog
                TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay,
                                                  int minute) {

                                String hr = hourOfDay + "", min = minute + "";

                                // Zero-pads single digits, so hour 7 and minute 5 give "07:05".
                                // The "h" added to the display still leaves the ':' that the Set
                                // button checks for.
                                if (hr.length() == 1) hr = "0" + hourOfDay;
                                if (min.length() == 1) min = "0" + min;

                                reminder.time = hr + ":" + min;
                                reminder.alarmTime = hr + ":" + min + "1";

                                editTextTime.setText(reminder.time + "h");
                            }
                        }, mHour, mMinute, true);

                timePickerDialog.setTitle("Select Time");

                timePickerDialog.show();

            }
        });


        // Edits go straight into the reminder's own days list, so the boxes and reminder.days stay
        // in step.
        ArrayList<String> days = reminder.days;

        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking one-time clears the days and unchecks each day box. Each of those
                // unchecks calls back into this listener and unchecks one-time, so the final
                // setChecked(true) puts it back once the cascade ends.
                if (buttonView == rdOneTime) {
                    if (isChecked) {
                        days.clear();

                        rdMon.setChecked(false);
                        rdTue.setChecked(false);
                        rdWed.setChecked(false);
                        rdThu.setChecked(false);
                        rdFri.setChecked(false);
                        rdSat.setChecked(false);
                        rdSun.setChecked(false);
                        rdOneTime.setChecked(true);
                    }
                } else {
                    // Any change to a day box, checked or unchecked, clears one-time. Unchecking
                    // the last day therefore leaves no box checked and days empty.
                    rdOneTime.setChecked(false); //un-check one time reminder
                }
                if (buttonView == rdMon) {
                    if (isChecked) {
                        days.add("MON");
                    } else {
                        days.remove("MON");
                    }
                }
                if (buttonView == rdTue) {
                    if (isChecked) {
                        days.add("TUE");
                    } else {
                        days.remove("TUE");
                    }
                }
                if (buttonView == rdWed) {
                    if (isChecked) {
                        days.add("WED");
                    } else {
                        days.remove("WED");
                    }
                }
                if (buttonView == rdThu) {
                    if (isChecked) {
                        days.add("THU");
                    } else {
                        days.remove("THU");
                    }
                }
                if (buttonView == rdFri) {
                    if (isChecked) {
                        days.add("FRI");
                    } else {
                        days.remove("FRI");
                    }
                }
                if (buttonView == rdSat) {
                    if (isChecked) {
                        days.add("SAT");
                    } else {
                        days.remove("SAT");
                    }
                }
                if (buttonView == rdSun) {
                    if (isChecked) {
                        days.add("SUN");
                    } else {
                        days.remove("SUN");
                    }
                }
                reminder.days = days;
            }
        };

        rdOneTime.setOnCheckedChangeListener(onCheckedChangeListener);
        rdMon.setOnCheckedChangeListener(onCheckedChangeListener);
        rdTue.setOnCheckedChangeListener(onCheckedChangeListener);
        rdWed.setOnCheckedChangeListener(onCheckedChangeListener);
        rdThu.setOnCheckedChangeListener(onCheckedChangeListener);
        rdFri.setOnCheckedChangeListener(onCheckedChangeListener);
        rdSat.setOnCheckedChangeListener(onCheckedChangeListener);
        rdSun.setOnCheckedChangeListener(onCheckedChangeListener);

        Button btnCancel = customLayout.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) dialog.dismiss();
            }
        });
        Button btnSet = customLayout.findViewById(R.id.btnSet);
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The default time and the picked time both contain ':', so this only fails if the
                // field text was changed some other way.
                if (!editTextTime.getText().toString().contains(":")) { //be sure they select a time
                    editTextTime.setError("Please Set a time for your reminder!");
                    return;
                }

                // The alarm for the reminder the store holds is cancelled before the edited one is
                // scheduled and saved. This order keeps the previous schedule from staying active
                // alongside the new one. The one-time box decides how the alarm is scheduled.
                AlarmScheduler.cancelAlarm(context, store.getReminderFor(station));
                AlarmScheduler.scheduleAlarm(context, reminder, rdOneTime.isChecked());
                store.saveReminder(reminder);
                Toast.makeText(context, "Reminder Set!", Toast.LENGTH_SHORT).show();

                if (dialog != null) dialog.dismiss();

            }
        });

        builder.setView(customLayout);

        dialog = builder.show();


    }

    /**
     * Reloads favourites from the store and matches them by id. It returns false as soon as it
     * reaches a favourite whose id is null, without checking the entries after it.
     */
    public boolean isFavourite(Station station) {
        favourites = store.getFavourites();
        for (Station fav : (ArrayList<Station>) favourites) {


            if (fav.id == null) {
                //TODO: Why is this happening ?
                return false;
            }

            if (fav.id.equals(station.id)) {
                return true;
            }
        }
        return false;
    }


    /**
     * An incoming station is skipped when any existing one has the same id or the same name,
     * ignoring case. Incoming stations are not compared with each other, so duplicates within the
     * same batch are all added.
     */
    public void addStations(ArrayList stations) {
        // Dedup results are collected first and appended only after the scan, so this.stations is
        // never changed while it is being iterated.
        ArrayList toAdd = new ArrayList();
        for (Object ob : stations) {
            boolean exists = false;
            for (Object obExisting : this.stations) {
                Station station = (Station) ob;
                Station stationExisting = (Station) obExisting;
                if (stationExisting.id.equals(station.id) || stationExisting.name.equalsIgnoreCase(station.name)) {
                    exists = true;
                }
            }

            if (!exists) {
                toAdd.add(ob);
            }
        }

        this.stations.addAll(toAdd);

        notifyDataSetChanged();
    }

    /**
     * Swaps in a new list without copying it. Later addStations calls append to this list, and
     * originalStations is left as it was.
     */
    public void setStations(ArrayList stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // An "AD" entry becomes an ad row only if at least ten positions remain from it to the
        // end. With 25 items, "AD" at position 15 gives 25 <= 25 and is an ad. At position 16 it
        // gives 26 > 25, so it is bound as a station row and hidden.
        if (((Station) stations.get(position)).name.equals("AD") && position + 10 <= getItemCount()) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // The holder's current adapter position is captured once. The click listeners below use
        // this value, and it is refreshed on each rebind, for example after notifyDataSetChanged.
        final int adapterPosition = holder.getAdapterPosition();

        if (holder.getItemViewType() == 0) { //View type Ad
            // With ads turned off in the store, the ad row is collapsed rather than removed, so
            // item positions stay the same.
            if (!store.isAdsEnabled()) {
                ((AdHolder) holder).adContainer.setVisibility(View.GONE);
                return;
            }
            ((AdHolder) holder).adContainer.setVisibility(View.VISIBLE);

            ((AdHolder) holder).adContainer.clearDisappearingChildren();

            // Each bind creates a new AdView and requests a new ad. Any previous child of the
            // container is removed below, before the new view is added.
            final AdView adView = new AdView(context);

            adView.setAdUnitId(context.getString(R.string.admob_production_banner_id));


            // The screen metrics give the density and a fallback width for sizing the adaptive
            // banner.
            Display display = ((MainActivity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;


            float adWidthPixels = ((AdHolder) holder).adContainer.getWidth();

            // Before layout the container width is 0, so the full screen width is used instead.
            if (adWidthPixels == 0) {

                adWidthPixels = outMetrics.widthPixels;
            }

            // Converts pixels to dp for the adaptive size, for example 1080 px at density 2.75
            // gives 392 dp after the cast truncates.
            int adWidth = (int) (adWidthPixels / density);


            adView.setAdSize(AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, adWidth));

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);


            if (((AdHolder) holder).adContainer.getChildCount() > 0) {

                ((AdHolder) holder).adContainer.removeAllViews();
            }

            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            ((AdHolder) holder).adContainer.addView(adView);


        } else {
            // Handles an "AD" entry that getItemViewType turned into a station row because fewer
            // than ten items followed it. The card is hidden and nothing else is bound.
            if (((Station) stations.get(adapterPosition)).name.equals("AD")) {
                ((StationHolder) holder).card.setVisibility(View.GONE);
                Log.v("ADAPTER", "SOMEHOW GOT HERE ?? INVALID AD At POS=" + adapterPosition + " of " + getItemCount());
                return;
            }

            if (((Station) stations.get(adapterPosition)).imageUrl != null) {
                Glide.with(context).load(((Station) stations.get(adapterPosition)).imageUrl + "").into(((StationHolder) holder).stationIcon);
            }

            ((StationHolder) holder).stationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a station always reports the selection first and then asks the
                    // listener to update the player. The card click below does the same.
                    if (listener != null) {
                        listener.onStationSelected((Station) stations.get(adapterPosition));
                    }

                    if (listener != null) {
                        listener.onPlayerUpdate();
                    }
                }
            });

            ((StationHolder) holder).card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStationSelected((Station) stations.get(adapterPosition));
                    }

                    if (listener != null) {
                        listener.onPlayerUpdate();
                    }
                }
            });


            ((StationHolder) holder).stationName.setText(((Station) stations.get(adapterPosition)).name + "");
            ((StationHolder) holder).frequency.setText(((Station) stations.get(adapterPosition)).frequency == null ? "-" : ((Station) stations.get(adapterPosition)).frequency);


            // The reminder bell is accent-coloured when the store holds a reminder for this
            // station and grey otherwise.
            if (store.hasReminderFor(((Station) stations.get(adapterPosition)))) {
                ((StationHolder) holder).reminderIcon.setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            } else {
                ((StationHolder) holder).reminderIcon.setColorFilter(context.getResources().getColor(R.color.colorGrey), PorterDuff.Mode.SRC_IN);
            }

            ((StationHolder) holder).reminderIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the dialog for the station at the position captured during binding.
                    showReminderDialog((Station) stations.get(adapterPosition));

                }
            });


            if (isFavourite((Station) stations.get(adapterPosition))) {
                ((StationHolder) holder).favIcon.setColorFilter(context.getResources().getColor(R.color.colorRedLove), PorterDuff.Mode.SRC_IN);
            } else {
                ((StationHolder) holder).favIcon.setColorFilter(context.getResources().getColor(R.color.colorGrey), PorterDuff.Mode.SRC_IN);
            }


            ((StationHolder) holder).favIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    favourites = store.getFavourites();

                    // Favourites are added as the whole Station but removed by name, while
                    // isFavourite matches by id.
                    if (!isFavourite((Station) stations.get(adapterPosition))) {
                        store.addFavourite((Station) stations.get(adapterPosition));
                        ((StationHolder) holder).favIcon.setColorFilter(context.getResources().getColor(R.color.colorRedLove), PorterDuff.Mode.SRC_IN);
                        Toast.makeText(context, "Added to Favourites", Toast.LENGTH_SHORT).show();

                        Bundle bundle = new Bundle();
                        bundle.putString("station_name", ((Station) stations.get(adapterPosition)).name);
                        analytics.logEvent("ACTION_ADD_FAV", bundle);
                    } else {
                        store.removeFavourite(((Station) stations.get(adapterPosition)).name);
                        ((StationHolder) holder).favIcon.setColorFilter(context.getResources().getColor(R.color.colorGrey), PorterDuff.Mode.SRC_IN);
                        Toast.makeText(context, "Removed from Favourites!", Toast.LENGTH_SHORT).show();

                        Bundle bundle = new Bundle();
                        bundle.putString("station_name", ((Station) stations.get(adapterPosition)).name);
                        analytics.logEvent("ACTION_REMOVE_FAV", bundle);
                    }
                    // After the toggle, the player is told to update and the whole list is rebound
                    // so every heart reflects the store.
                    if (listener != null) {
                        listener.onPlayerUpdate();
                    }

                    notifyDataSetChanged();
                }
            });

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // View type 1 inflates a station row, and any other type (only 0 here) inflates the ad row
        // layout.
        if (viewType == 1) {
            return new StationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_station, parent, false));
        }

        return new AdHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_station_header, parent, false));
    }

    /**
     * Holds the text views, the three icons and the card of one station row, each looked up once
     * when the row is created.
     */
    public static class StationHolder extends RecyclerView.ViewHolder {

        TextView stationName;
        TextView frequency;
        ImageView stationIcon, reminderIcon, favIcon;
        CardView card;

        public StationHolder(@NonNull View itemView) {
            super(itemView);

            stationName = itemView.findViewById(R.id.txtStationName);
            frequency = itemView.findViewById(R.id.txtStationFrequency);
            favIcon = itemView.findViewById(R.id.imgFav);
            stationIcon = itemView.findViewById(R.id.imgIco);
            reminderIcon = itemView.findViewById(R.id.imgReminder);
            card = itemView.findViewById(R.id.card_container);
        }

    }

    /**
     * Wraps the FrameLayout that onBindViewHolder fills with a banner AdView or hides when ads are
     * turned off.
     */
    public static class AdHolder extends RecyclerView.ViewHolder {

        FrameLayout adContainer;

        public AdHolder(@NonNull View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.adFrameLayout);
        }


    }
}
