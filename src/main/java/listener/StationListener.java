package listener;

import model.Station;

/**
 * Tells the player screen what the lists and the music service do.
 */
public interface StationListener {
    void onStationSelected(Station station);

    void onPlayerUpdate();

    void onPlaybackStopped();
}
