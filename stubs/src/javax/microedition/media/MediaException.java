// Stand-in for JSR-135 (MMAPI) javax.microedition.media.MediaException; shadows MicroEmulator's.
package javax.microedition.media;

public class MediaException extends Exception {

    public MediaException(String reason) {
        super(reason);
    }
}
