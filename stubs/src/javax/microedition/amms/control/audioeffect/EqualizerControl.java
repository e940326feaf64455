// Stand-in for JSR-234 (AMMS) javax.microedition.amms.control.audioeffect.EqualizerControl.
package javax.microedition.amms.control.audioeffect;

import javax.microedition.amms.control.EffectControl;

public interface EqualizerControl extends EffectControl {

    int getNumberOfBands();

    int getMinBandLevel();

    int getMaxBandLevel();

    /** Sets the gain of a band in millibels; IllegalArgumentException if the band or level is out of range. */
    void setBandLevel(int level, int band);
}
