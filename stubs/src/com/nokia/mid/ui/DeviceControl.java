// Stand-in for the Nokia UI API's com.nokia.mid.ui.DeviceControl (the phone's backlight).
package com.nokia.mid.ui;

public class DeviceControl {

    private static int lightLevel = 100;

    /** Sets the backlight (light number 0) to the level 0..100; the stand-in only keeps the level. */
    public static void setLights(int num, int level) {
        lightLevel = level;
    }
}
