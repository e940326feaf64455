// Stand-in for JSR-135 (MMAPI) javax.microedition.media.Controllable; shadows MicroEmulator's.
package javax.microedition.media;

public interface Controllable {

    Control getControl(String controlType);
}
