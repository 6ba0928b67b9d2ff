package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A show reminder for a station: "HH:mm" time and the days ("MON".."SUN") it repeats on; no days
 * means one time.
 */
public class Reminder implements Serializable {
    public String showName;
    public String stationName;
    public String stationId;
    public Station station;
    public String time;
    public String alarmTime;
    public ArrayList<String> days = new ArrayList<>();
    public int onAir;
}
