// Stand-in for JSR-234 (AMMS) javax.microedition.amms.GlobalManager: the phone's global audio effects.
package javax.microedition.amms;

import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.media.Control;

public class GlobalManager {

    private static final EqualizerControl EQUALIZER = new Equalizer();

    public static Control getControl(String controlType) {
        if ("javax.microedition.amms.control.audioeffect.EqualizerControl".equals(controlType)
                || "audioeffect.EqualizerControl".equals(controlType)) {
            return EQUALIZER;
        }
        return null;
    }

    /** The global equalizer: five bands whose levels (millibels) are kept here; no audio processing. */
    private static class Equalizer implements EqualizerControl {
        private final int[] levels = new int[5];
        private boolean enabled;

        public void setEnabled(boolean enable) {
            enabled = enable;
        }

        public int getNumberOfBands() {
            return levels.length;
        }

        /**
         * Five bands and a range of ±1200 millibels are fixed in this stub, whereas a real device
         * reports its own band count and limits.
         */
        public int getMinBandLevel() {
            return -1200;
        }

        public int getMaxBandLevel() {
            return 1200;
        }

        public void setBandLevel(int level, int band) {
            if (band < 0 || band >= levels.length || level < getMinBandLevel() || level > getMaxBandLevel()) {
                throw new IllegalArgumentException();
            }
            levels[band] = level;
        }
    }
}
