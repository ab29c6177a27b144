/*
 * Plays alert sounds on short-lived threads. play() filters the request by Settings, applies the
 * throttle, records the time and builds a SoundPlayer, whose constructor starts a thread that runs
 * run(). run() picks a bundled AMR clip for the type, or hands type 6 to playTone, and starts an
 * MMAPI Player that closes itself through playerUpdate. playTone can also be called directly and
 * plays fixed tone sequences on the caller's thread.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays notification sounds from bundled AMR resources, or as tones.
 * Sound types 3 to 7 are throttled to one per 1100 ms.
 * Each sound is started on its own thread.
 */
public final class SoundPlayer implements PlayerListener, Runnable {

    private byte soundType;
    /**
     * Shared by all requests and stamped for every sound that passes the filters, so a type 1
     * sound at 0 ms blocks a type 5 sound at 500 ms, since 0 + 1100 > 500.
     */
    private static long lastPlayMillis;

    public Player player;
    public InputStream stream;

    public static void play(byte eventType) {
        if (!Settings.beepOnAlert) {
            return;
        }
        if (((eventType == 2) || (eventType == 3))
                && !Settings.showAlerts) {
            return;
        }
        if ((eventType == 8) && (!Settings.isEnabled((byte) 3))) {
            return;
        }
        switch (eventType) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                if (lastPlayMillis + 1100L
                        > System.currentTimeMillis()) {
                    return;
                }
                break;
            default:
                break;
        }
		
        lastPlayMillis = System.currentTimeMillis();
        try {
            new SoundPlayer(eventType);
        } catch (Throwable t) {
        }
    }

    private SoundPlayer(byte soundType) {
        this.soundType = soundType;
        // play() keeps no reference; the instance lives on through its thread and as the player's
        // listener.
        Thread thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        String resource = Defaults.emptyValue;
        try {
            if (soundType == 1) {
                resource = "mel/fanfare_2.amr";
            } else if (soundType == 2) {
                resource = "mel/satl.amr";
            } else if (soundType == 3) {
                resource = "mel/satf.amr";
            } else if (soundType == 4) {
                resource = "mel/gpscon.amr";
            } else if (soundType == 5) {
                resource = "mel/nextwpt.amr";
            } else if (soundType == 7) {
                resource = "mel/mes.amr";
            } else if (soundType == 6) {
                playTone((byte) 6);
                return;
            }

            // Types without a clip here, such as 8, leave resource at Defaults.emptyValue.
            stream = this.getClass().getResourceAsStream(resource);
            player = Manager.createPlayer(stream, "audio/amr");
            player.addPlayerListener(this);
            player.prefetch();
            player.start();
            // Volume is applied after start, from option 10; a missing VolumeControl is ignored.
            try {
                VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
                vc.setLevel(Settings.getOption((byte) 10));
            } catch (Throwable t) {
            }
        } catch (Throwable t) {
            // Also reached when creation fails part way; player or stream may then be null, and
            // closePlayer swallows the resulting exception.
            closePlayer();
        }
    }

    /**
     * Each Manager.playTone call takes a MIDI note number (0 to 127, 60 being middle C), a
     * duration in ms and a volume from 0 to 100, here option 10; types with no case play nothing.
     */
    public static void playTone(byte eventType) {
        if (!Settings.beepOnAlert) {
            return;
        }

        try {
            switch (eventType) {
                // Three tones with sleeps totalling 800 ms, which block the calling thread; the
                // last call is a 10 ms tone at volume 0.
                case 2:
                    Manager.playTone(89, 200, Settings.getOption((byte) 10));
                    Thread.sleep(300L);
                    Manager.playTone(80, 200, Settings.getOption((byte) 10));
                    Thread.sleep(300L);
                    Manager.playTone(80, 200, Settings.getOption((byte) 10));
                    Thread.sleep(200L);
                    Manager.playTone(80, 10, 0);
                    return;
                case 4:
                    Manager.playTone(88, 1000, Settings.getOption((byte) 10));
                    return;
                case 6:
                    Manager.playTone(97, 2000, Settings.getOption((byte) 10));
                    return;
                case 8:
                    Manager.playTone(78, 300, Settings.getOption((byte) 10));
                    return;
                case 9: {
                    Manager.playTone(79, 150, Settings.getOption((byte) 10));
                    Thread.sleep(150L);
                    Manager.playTone(91, 300, Settings.getOption((byte) 10));
                    return;
                }
                default:
                    break;
            }
            return;
        } catch (MediaException e) {
            return;
        } catch (InterruptedException e2) {
            return;
        } catch (Throwable e3) {
        }
    }

    public final void playerUpdate(Player player, String event, Object data) {
        // END_OF_MEDIA and ERROR both end playback, so the player and stream are released then;
        // other events are ignored.
        if (event.equals(END_OF_MEDIA) || event.equals(ERROR)) {
            closePlayer();
        }
    }

    private void closePlayer() {
        try {
            try {
                // The stream is closed in finally, so it is closed even when closing the player
                // throws.
                player.close();
            } finally {
                stream.close();
            }
        } catch (Throwable e) {
        }
    }
}
