// Stand-in for JSR-135 (MMAPI) javax.microedition.media.Player; shadows MicroEmulator's.
package javax.microedition.media;

/**
 * Declares MMAPI's Player calls, minus getContentType, removePlayerListener and the time-base
 * methods.
 */
public interface Player extends Controllable {

    int UNREALIZED = 100;
    int REALIZED = 200;
    int PREFETCHED = 300;
    int STARTED = 400;
    int CLOSED = 0;
    long TIME_UNKNOWN = -1L;

    void realize() throws MediaException;

    void prefetch() throws MediaException;

    void start() throws MediaException;

    void stop() throws MediaException;

    void deallocate();

    void close();

    long setMediaTime(long now) throws MediaException;

    long getMediaTime();

    int getState();

    long getDuration();

    void setLoopCount(int count);

    void addPlayerListener(PlayerListener playerListener);
}
