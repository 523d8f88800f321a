package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Keeps one MIDI player per music id and plays at most one of them at a time.
 */
public final class SoundBank {

    private static SoundBank instance;

    /** Players by music id (Integer). */
    private final Hashtable players = new Hashtable();

    /** The player started last, or null. */
    private Player current;

    private SoundBank() {
    }

    /** Returns the one sound bank. */
    public static synchronized SoundBank getInstance() {
        if (instance == null) {
            instance = new SoundBank();
        }
        return instance;
    }

    /**
     * Makes a player for the MIDI resource name and keeps it under id, closing the one held
     * there before. Returns id.
     */
    public synchronized int load(String name, int id) {
        Integer key = new Integer(id);
        // The old player is removed before it is closed, so the table never holds a closed player.
        Player old = (Player) players.remove(key);
        if (old != null) {
            // current is cleared so that stop() never stops a closed player.
            if (old == current) {
                current = null;
            }
            old.close();
        }
        byte[] data = ResourceLoader.getInstance().load(name);
        // A missing or unreadable resource leaves id with no player, and play(id) then does
        // nothing.
        if (data != null) {
            try {
                Player player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
                // Only a realized player is kept, so play does not have to realize it.
                player.realize();
                players.put(key, player);
            } catch (IOException e) {
                System.out.println("*** exception loading music " + name);
            } catch (MediaException e) {
                System.out.println("*** exception loading music " + name);
            }
        }
        // id is returned whether or not a player was made.
        return id;
    }

    /**
     * Stops what plays and starts the player kept under id; loopCount -1 plays for ever.
     */
    public synchronized void play(int id, int loopCount) {
        // Stopping first keeps to one playing player, even when id has no player and nothing new
        // starts.
        stop();
        Player player = (Player) players.get(new Integer(id));
        if (player == null) {
            return;
        }
        try {
            player.setLoopCount(loopCount);
            player.start();
            // current is set only after start succeeded, so it never holds a player that failed to
            // start.
            current = player;
        } catch (MediaException e) {
            System.out.println("*** exception playing music " + id);
        }
    }

    /** Stops what plays. */
    public synchronized void stop() {
        if (current != null) {
            try {
                current.stop();
            } catch (MediaException e) {
            }
            current = null;
        }
    }
}
