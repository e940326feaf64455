// Stand-in for JSR-135 (MMAPI) javax.microedition.media.Control; shadows MicroEmulator's.
package javax.microedition.media;

public interface Control {
}
