/*
 * Animates 21 vertical bars whose heights come from a random generator: update advances the
 * heights on every second call, and paint draws them from x = 6, spaced barWidth + 2 apart, up
 * from the bottom line. Each bar keeps two heights: barHeights[i][1] is the white bar drawn only
 * while active, and barHeights[i][0] is a grey 2-pixel peak marker drawn above it even when
 * inactive. setActive(true) resets both heights to the base profile; setActive(false) lets the
 * markers sink to zero at a growing speed.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class SpectrumBars {

    private int width;

    /**
     * Base profile and fall amounts per bar, both divided by heightScale; they and the 21-slot
     * arrays below must stay as long as the loop count of 21.
     */
    private int[] baseHeights =
        { 70, 60, 55, 50, 45, 40, 30, 25, 20, 20, 23, 25, 27, 30, 35, 35, 30, 25, 23, 20, 20 };
    private int[] fallRates =
        { 15, 13, 13, 11, 11, 10, 8, 6, 4, 4, 5, 7, 9, 10, 12, 12, 10, 9, 7, 5, 5 };

    private int barWidth = 2;

    private int[] dropOffset = new int[21];

    private int[][] barHeights = new int[21][2];

    private boolean[] barPeaked = new boolean[21];

    private Random random;

    private boolean active = false;

    private int spare = 0;

    private int frameCount;

    private int heightScale;

    private boolean paused = false;

    private int mode = 1;

    public SpectrumBars(final int width, final int height) {
        this.width = width;
        if (width < 200) {
            heightScale = 2;
        } else {
            heightScale = 1;
        }
        // Fits 21 bars with 2-pixel gaps into the width less the margins: width 176 gives 166/21 -
        // 1 = 6 pixels, with heightScale 2 since it is under 200.
        barWidth = (width - 10) / 21 - 1;
        random = new Random(System.currentTimeMillis());
    }

    public final void resetHeights() {
        for (int i = 0; i < 21; i++) {
            barHeights[i][0] = barHeights[i][1] = baseHeights[i] / heightScale;
        }
    }


    protected final void paint(final Graphics g, final int top, final int bottom) {
        for (int i = 0; i < 21; i++) {
            if (active) {
                g.setColor(0xffffff);
                g.fillRect(6 + (barWidth + 2) * i, bottom - barHeights[i][1], barWidth,
                    barHeights[i][1]);
            }
            g.setColor(0xcccccc);
            g.fillRect(6 + (barWidth + 2) * i, bottom - barHeights[i][0] - 2, barWidth, 2);
        }
    }


    public final void update() {
        // Only odd-numbered calls do work, which halves the animation rate.
        if (frameCount++ % 2 != 1) {
            return;
        }
        if (active) {
            for (int i = 0; i < 21; i++) {
                // A bar that did not just peak may jump with odds near one half, to a height from
                // its current peak up to below the base, or to the peak itself when the peak is
                // already at or above the base.
                if (!barPeaked[i] && randomInRange(random, 2, 0) == 1) {
                    barHeights[i][1] = randomInRange(random, baseHeights[i] / heightScale,
                        barHeights[i][0]);
                    barHeights[i][0] = barHeights[i][1];
                    dropOffset[i] = 0;
                    barPeaked[i] = true;
                } else {
                    // Otherwise the bar falls to a random height from its fall rate up to below
                    // its peak; the marker sinks by dropOffset, growing 3 per frame, but never
                    // below the bar.
                    barHeights[i][1] = randomInRange(random, barHeights[i][0], fallRates[i]
                            / heightScale);
                    barHeights[i][0] = Math.max(barHeights[i][1], barHeights[i][0] - dropOffset[i]);
                    dropOffset[i] += 3;
                    barPeaked[i] = false;
                }
            }
            int count = 0;
            for (int i = 0; i < 21; i++) {
                if (!barPeaked[i]) {
                    count++;
                }
            }
            // With more than 10 bars falling, a 1-in-19 draw resets every marker to the base
            // profile lowered by 0 or 10.
            if (count > 10 && randomInRange(random, 20, 1) == 8) {
                int spare = randomInRange(random, 2, 0);
                for (int i = 0; i < 21; i++) {
                    barHeights[i][0] = baseHeights[i] / heightScale - spare * 10;
                    dropOffset[i] = 0;
                    barHeights[i][1] = randomInRange(random, barHeights[i][0], fallRates[i]
                            / heightScale);
                    barPeaked[i] = true;
                }
            }
        } else {
            for (int i = 0; i < 21; i++) {
                barHeights[i][0] = Math.max(0, barHeights[i][0] - dropOffset[i]);
                dropOffset[i] += 6;
            }
        }
    }

    private static int randomInRange(final Random r, final int high, final int low) {
        // The unsigned shift makes the draw non-negative; the result lies in low..high-1, or is
        // low alone when high is at most low + 1.
        return low + (r.nextInt() >>> 1) % Math.max(1, high - low);
    }

    public final void setActive(final boolean active) {
        if (this.active == active) {
            return;
        }
        if (!active) {
            this.active = false;
            for (int i = 0; i < 21; i++) {
                dropOffset[i] = 0;
            }
        } else {
            this.active = true;
            resetHeights();
        }
    }
}
