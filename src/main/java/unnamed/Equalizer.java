/*
 * Drives the device-wide audio equalizer obtained from the AMMS GlobalManager and draws one
 * vertical slider per band. The constructor reads the band count and level range. layoutBands then
 * builds the slot for each band, so it must run before paint, handleKey, setPreset, setLevels or
 * getLevels touch the bands array. Each slot's scale runs from 0 up to its scaleDivisor. It sets
 * the knob position drawn by paint and, mapped linearly into the min..max range, the level sent to
 * the control whenever a key, preset or level array changes it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Graphical equalizer display that renders band sliders using images.
 */
public final class Equalizer {

    private Image background = null;

    /** Number of equalizer bands. */
    private int bandCount = 0;

    /** Index of the currently selected band. */
    private int selectedBand = 0;

    private EqualizerControl control;

    private int maxLevel = 0;
    private int minLevel = 0;

    private ImageSlot[] bands = null;

    private int height = AppState.screenHeight;
    private int width = AppState.screenWidth;

    /**
     * Static, so the slider images are loaded once and shared by every Equalizer instance.
     */
    private static Image selectedKnobImage = null;
    private static Image knobImage = null;
    private static Image trackImage = null;
    private static Image levelImage = null;

    /** Preset band levels, one row per preset. */
    private int[][] presets = {
        { 50, 50, 50, 50, 50 },
        { 25, 20, 60, 45, 20 },
        { 20, 50, 50, 50, 80 },
        { 20, 70, 60, 80, 30 },
        { 70, 60, 50, 60, 70 },
        { 70, 80, 60, 20, 80 },
        { 100, 50, 50, 50, 80 }
    };

    public Equalizer() {
        if (control == null) {
            control = (EqualizerControl) GlobalManager.getControl(
                "javax.microedition.amms.control.audioeffect.EqualizerControl");
        }

        // When no equalizer control is available, bandCount stays 0 and bands stays null, so the
        // band loops do nothing.
        if (control != null) {
            control.setEnabled(true);
            bandCount = control.getNumberOfBands();
            maxLevel = control.getMaxBandLevel();
            minLevel = control.getMinBandLevel();
            bands = new ImageSlot[bandCount];
        }
    }

    /**
     * Must be called before layoutBands to take effect, since slot positions are computed from
     * width and height there.
     */
    public final void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public final void layoutBands() {
        if (selectedKnobImage == null) {
            selectedKnobImage = loadImage("/240_320/1.png");
        }
        if (knobImage == null) {
            knobImage = loadImage("/240_320/2.png");
        }
        if (trackImage == null) {
            // Only the track image depends on screen height: a height of exactly 320 picks the
            // larger one, and any other height picks the smaller.
            if (height == 320)
                trackImage = loadImage("/240_320/3.png");
            else
                trackImage = loadImage("/176_220/3.png");
        }
        if (levelImage == null) {
            levelImage = loadImage("/240_320/4.png");
        }

        // Bands are spread evenly with equal gaps at both edges: a width of 240 with 5 bands gives
        // spacing 40 and slot centres at 40, 80, 120, 160 and 200.
        int spacing = width / (bandCount + 1);

        for (int i = 0; i < bandCount; i++) {
            ImageSlot slot = new ImageSlot();

            if (height == 320) {
                slot.posX = (i + 1) * spacing;
                slot.posY = 35;
                slot.baseWidth = 220;
                slot.normalImage = selectedKnobImage;
                slot.focusImage = knobImage;
                slot.pressedImage = trackImage;
                slot.scaledImage = levelImage;
                // The knob starts at the halfway position; no level is sent to the control here.
                slot.setScale(slot.scaleDivisor / 2);
            } else {
                slot.posX = (i + 1) * spacing;
                slot.posY = 25;
                slot.baseWidth = 168;
                slot.normalImage = selectedKnobImage;
                slot.focusImage = knobImage;
                slot.pressedImage = trackImage;
                slot.scaledImage = levelImage;
                slot.setScale(slot.scaleDivisor / 2);
            }

            bands[i] = slot;
        }
    }

    private static Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return img;
    }

    public final void paint(Graphics g) {
        // Update selection state for focus highlight rendering
        for (int i = 0; i < bandCount; i++) {
            if (i == selectedBand) {
                bands[i].pressed = true;
            } else {
                bands[i].pressed = false;
            }

            ImageSlot slot = bands[i];
            if (slot.pressedImage != null) {
                // Anchor 17 is HCENTER|TOP, so images are centred on posX with their top edge at
                // the given y; anchor 3 below is HCENTER|VCENTER, which centres the knob on its y.
                g.drawImage(slot.pressedImage, slot.posX, slot.posY, 17);
            }
            if (slot.scaledImage != null && slot.visible) {
                // The knob y runs from posY + baseWidth at scale 0 up to posY at full scale. With
                // baseWidth 220, posY 35 and scale at half an even scaleDivisor, it is 35 + 220 -
                // 110 = 145. The level image sits one pixel above that point and is drawn only
                // when the slot is visible.
                g.drawImage(slot.scaledImage, slot.posX,
                    slot.posY + slot.baseWidth - slot.scale * slot.baseWidth / slot.scaleDivisor - 1, 17);
            }
            // The selected band gets normalImage and all others get focusImage, as the loop has
            // just set pressed only for selectedBand.
            if (slot.pressed) {
                if (slot.normalImage != null) {
                    g.drawImage(slot.normalImage, slot.posX,
                        slot.posY + slot.baseWidth - slot.scale * slot.baseWidth / slot.scaleDivisor, 3);
                }
            } else if (slot.focusImage != null) {
                g.drawImage(slot.focusImage, slot.posX,
                    slot.posY + slot.baseWidth - slot.scale * slot.baseWidth / slot.scaleDivisor, 3);
            }
        }
    }

    public final void setEnabled(boolean enabled) {
        if (control != null) {
            control.setEnabled(enabled);
        }
    }

    protected final void handleKey(int key) {
        switch (key) {
            case -4:
                // select next band
                if (selectedBand < bandCount - 1) {
                    selectedBand++;
                } else {
                    selectedBand = 0;
                }
                break;

            // With no bands, stepping back leaves selectedBand at -1, which the range checks in
            // the level cases guard against.
            case -3:
                // select previous band
                if (selectedBand > 0) {
                    selectedBand--;
                } else {
                    selectedBand = bandCount - 1;
                }
                break;

            case -1:
                // raise the selected band's level
                if (selectedBand >= 0 && selectedBand < bandCount
                    && bands[selectedBand].scale < bands[selectedBand].scaleDivisor) {
                    ImageSlot slot = bands[selectedBand];
                    slot.setScale(slot.scale + 1);

                    if (control != null) {
                        // Maps scale linearly onto the control's range: with minLevel -1200,
                        // maxLevel 1200 and a scaleDivisor of 100, scale 75 gives 75 * 2400 / 100
                        // - 1200 = 600.
                        control.setBandLevel(
                            bands[selectedBand].scale * (maxLevel - minLevel)
                            / bands[selectedBand].scaleDivisor + minLevel,
                            selectedBand);
                    }
                }
                break;

            case -2:
                // lower the selected band's level
                if (selectedBand >= 0 && selectedBand < bandCount
                    && bands[selectedBand].scale > 0) {
                    ImageSlot slot = bands[selectedBand];
                    slot.setScale(slot.scale - 1);

                    if (control != null) {
                        control.setBandLevel(
                            bands[selectedBand].scale * (maxLevel - minLevel)
                            / bands[selectedBand].scaleDivisor + minLevel,
                            selectedBand);
                    }
                }
                break;
        }
    }

    /** Apply a preset by index (0-6) to all bands. */
    public final void setPreset(int presetIndex) {
        // Preset values are used directly as slot scales and pass through the same level mapping
        // as key presses. Each preset row holds five values, so at most the first five bands are
        // set.
        for (int i = 0; i < 5 && i < bandCount; i++) {
            bands[i].setScale(presets[presetIndex][i]);
            control.setBandLevel(
                presets[presetIndex][i] * (maxLevel - minLevel)
                / bands[i].scaleDivisor + minLevel, i);
        }
    }

    /** Load custom level values per band. */
    public final void setLevels(int[] levels) {
        // Takes levels in the form getLevels returns, one scale per band, and sets at most the
        // first five bands.
        for (int i = 0; i < 5 && i < bandCount; i++) {
            bands[i].setScale(levels[i]);
            control.setBandLevel(
                levels[i] * (maxLevel - minLevel)
                / bands[i].scaleDivisor + minLevel, i);
        }
    }

    /** Return current level values for all bands. */
    public final int[] getLevels() {
        // Always five entries; slots past bandCount are left at 0.
        int[] levels = new int[5];
        for (int i = 0; i < 5 && i < bandCount; i++) {
            levels[i] = bands[i].scale;
        }
        return levels;
    }
}
