// Stand-in for JSR-135 (MMAPI) javax.microedition.media.control.VolumeControl; shadows MicroEmulator's.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {

    int setLevel(int level);

    int getLevel();
}
