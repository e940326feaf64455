// Stand-in for a JSR-135 (MMAPI) audio Player of the phone, made by the stand-in Manager. No sound: the
// duration is read from the MP3 frame header or the WAV header and the media time runs with the clock while
// STARTED, up to the end of media (looping as setLoopCount asks). Events go to the listeners on the thread
// that caused them (end of media: the player's clock thread). At the end of what it has read the player reads on
// what the stream has got since (a file still being written, as while listening online), as a phone's player does.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

final class AudioPlayer implements Player, VolumeControl, Runnable {

    /** Bit rates in kbit/s by bit-rate index: MPEG-1 layers I, II, III, then MPEG-2/2.5 layer I, layers II and III. */
    private static final int[][] BITRATES = {
        { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
        { 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
        { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
        { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
        { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 }
    };

    private final InputStream stream;
    private final ByteArrayOutputStream read = new ByteArrayOutputStream();
    private String type;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private long duration = TIME_UNKNOWN;
    /** Media time (microseconds) at startedAt (milliseconds, system clock). */
    private long mediaTime;
    private long startedAt;
    private int loopCount = 1;
    private int loopsLeft = 1;
    private int level = 100;
    private Thread clock;

    AudioPlayer(InputStream stream, String type) {
        this.stream = stream;
        this.type = type;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Reads the stream (what is there so far) and takes the duration from its header. */
    public synchronized void realize() throws MediaException {
        // A closed player returns here quietly, and so do prefetch and start after it. MMAPI
        // throws IllegalStateException in the CLOSED state.
        if (state != UNREALIZED) {
            return;
        }
        try {
            readOn();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        if (duration < 0) {
            throw new MediaException("Cannot read " + type + " header");
        }
        state = REALIZED;
    }

    /**
     * Reads what the stream has got since the last read, as a phone's player reads on while a file it plays is
     * still being written, and takes the duration of all read so far; true if the media got longer.
     */
    private boolean readOn() throws IOException {
        long before = duration;
        byte[] buf = new byte[8192];
        for (int n; (n = stream.read(buf)) > 0;) {
            read.write(buf, 0, n);
        }
        byte[] data = read.toByteArray();
        if (data.length > 12 && new String(data, 0, 4).equals("RIFF") && new String(data, 8, 4).equals("WAVE")) {
            duration = wavDuration(data);
            type = type != null ? type : "audio/x-wav";
        } else {
            duration = mp3Duration(data);
            type = type != null ? type : "audio/mpeg";
        }
        return duration > before;
    }

    /** Bytes after the ID3v2 tag, over the bit rate of the first frame header found there. */
    private static long mp3Duration(byte[] d) {
        int start = 0;
        if (d.length > 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
            start = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | d[9] & 0x7f)
                + ((d[5] & 0x10) != 0 ? 10 : 0);
        }
        for (int i = start; i + 3 < d.length; i++) {
            int version = d[i + 1] >> 3 & 3; // 3 = MPEG-1, 2 = MPEG-2, 0 = MPEG-2.5
            int layer = 4 - (d[i + 1] >> 1 & 3); // 1..3; 4 is reserved
            int rateIndex = d[i + 2] >> 4 & 15;
            int sampleRateIndex = d[i + 2] >> 2 & 3;
            if ((d[i] & 0xff) == 0xff && (d[i + 1] & 0xe0) == 0xe0 && version != 1 && layer != 4
                    && rateIndex != 0 && rateIndex != 15 && sampleRateIndex != 3) {
                int kbps = BITRATES[version == 3 ? layer - 1 : Math.min(layer, 2) + 2][rateIndex];
                return (d.length - i) * 8000L / kbps;
            }
        }
        return TIME_UNKNOWN;
    }

    /** The data chunk's size over the fmt chunk's byte rate. */
    private static long wavDuration(byte[] d) {
        long byteRate = 0;
        for (int pos = 12; pos + 8 <= d.length;) {
            String id = new String(d, pos, 4);
            int size = littleEndian(d, pos + 4);
            if (id.equals("fmt ") && pos + 16 <= d.length) {
                byteRate = littleEndian(d, pos + 16) & 0xffffffffL;
            } else if (id.equals("data") && byteRate > 0) {
                return Math.min(size & 0xffffffffL, d.length - pos - 8) * 1000000L / byteRate;
            }
            pos += 8 + size + (size & 1);
        }
        return TIME_UNKNOWN;
    }

    private static int littleEndian(byte[] d, int pos) {
        return d[pos] & 0xff | (d[pos + 1] & 0xff) << 8 | (d[pos + 2] & 0xff) << 16 | (d[pos + 3] & 0xff) << 24;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        long at;
        synchronized (this) {
            prefetch();
            if (state != PREFETCHED) {
                return;
            }
            if (mediaTime >= duration) {
                mediaTime = 0;
            }
            at = mediaTime;
            startedAt = System.currentTimeMillis();
            state = STARTED;
            clock = new Thread(this);
            clock.start();
        }
        fire(PlayerListener.STARTED, Long.valueOf(at));
    }

    public void stop() {
        long at;
        synchronized (this) {
            if (state != STARTED) {
                return;
            }
            mediaTime = at = getMediaTime();
            state = PREFETCHED;
            notifyAll();
        }
        fire(PlayerListener.STOPPED, Long.valueOf(at));
    }

    public void deallocate() {
        stop();
        synchronized (this) {
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            state = CLOSED;
            notifyAll();
        }
        try {
            stream.close();
        } catch (IOException e) {
        }
        fire(PlayerListener.CLOSED, null);
    }

    /** The clock: waits for the end of media, then ends or loops. */
    public void run() {
        while (true) {
            boolean loop;
            synchronized (this) {
                if (clock != Thread.currentThread() || state != STARTED) {
                    return;
                }
                long left = duration - getMediaTime();
                if (left > 0) {
                    try {
                        wait(left / 1000 + 1);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                try {
                    if (readOn()) {
                        continue;
                    }
                } catch (IOException e) {
                }
                loop = loopsLeft == -1 || --loopsLeft > 0;
                if (loop) {
                    mediaTime = 0;
                    startedAt = System.currentTimeMillis();
                } else {
                    loopsLeft = loopCount;
                    mediaTime = duration;
                    state = PREFETCHED;
                }
            }
            fire(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
            if (loop) {
                fire(PlayerListener.STARTED, Long.valueOf(0));
            }
        }
    }

    /** Times below 0 mean 0, past the end the end. */
    public synchronized long setMediaTime(long now) {
        // This sets the time in any state, while MMAPI throws IllegalStateException when
        // UNREALIZED or CLOSED. Before realize the duration is -1, so the result is 0.
        mediaTime = Math.max(0, Math.min(now, duration));
        startedAt = System.currentTimeMillis();
        notifyAll();
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        if (state != STARTED) {
            return mediaTime;
        }
        return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        return duration;
    }

    /** How many times start plays the media to its end; -1 for ever. */
    public synchronized void setLoopCount(int count) {
        // MMAPI also throws IllegalStateException in the STARTED or CLOSED state; this takes the
        // count at any time.
        if (count == 0) {
            throw new IllegalArgumentException();
        }
        loopCount = loopsLeft = count;
    }

    public void addPlayerListener(PlayerListener listener) {
        if (listener != null) {
            listeners.addElement(listener);
        }
    }

    private void fire(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }

    /** "VolumeControl" (the player itself); no other controls. Not before realize, nor after close. */
    public Control getControl(String controlType) {
        if (state == UNREALIZED || state == CLOSED) {
            throw new IllegalStateException();
        }
        // A null type gives a NullPointerException here, where MMAPI throws
        // IllegalArgumentException.
        if (controlType.equals("VolumeControl") || controlType.equals("javax.microedition.media.control.VolumeControl")) {
            return this;
        }
        return null;
    }

    /** Level 0..100, kept; no sound is made. */
    public synchronized int setLevel(int level) {
        // Listeners get no VOLUME_CHANGED event, which MMAPI sends when the level changes.
        this.level = Math.max(0, Math.min(100, level));
        return this.level;
    }

    public synchronized int getLevel() {
        return level;
    }
}
