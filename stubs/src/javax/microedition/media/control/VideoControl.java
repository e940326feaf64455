// Stand-in for JSR-135 (MMAPI) javax.microedition.media.control.VideoControl (MicroEmulator has none).
// No player of the stand-in offers it: Manager has no video or image/gif player.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VideoControl extends Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    int getDisplayWidth();

    int getDisplayHeight();

    void setVisible(boolean visible);
}
