package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A radio station, or a recording played like one (recording is true).
 */
public class Station implements Serializable {
    public String id;
    public String name;
    public String streamUrl;
    public String imageUrl;
    public String genre;
    public String bitrate;
    public ArrayList streams;
    public long position;
    public int active;
    public String frequency;
    public String description;
    public String caption;
    public String album;
    public boolean recording;
}
