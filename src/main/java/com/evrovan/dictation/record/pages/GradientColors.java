/*
 * Builds opaque colors that step linearly, channel by channel, from one hex color toward another;
 * WaveViewBase uses it for its two gradients.
 */
package com.evrovan.dictation.record.pages;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class GradientColors {
    /**
     * Entry i is start + (end - start) * i / steps per channel, truncated, so the end color itself
     * is never reached: red 0 to 255 in 4 steps gives 0, 63, 127, 191. Steps of zero or less give
     * an empty list.
     */
    public static List<Integer> createGradient(String startHex, String endHex, int steps) {
        int startColor = Color.parseColor(startHex);
        int endColor = Color.parseColor(endHex);

        int startR = Color.red(startColor);
        int startG = Color.green(startColor);
        int startB = Color.blue(startColor);

        int endR = Color.red(endColor);
        int endG = Color.green(endColor);
        int endB = Color.blue(endColor);

        double deltaR = endR - startR;
        double deltaG = endG - startG;
        double deltaB = endB - startB;

        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < steps; i++) {
            int r = (int)(startR + deltaR * i / steps);
            int g = (int)(startG + deltaG * i / steps);
            int b = (int)(startB + deltaB * i / steps);
            result.add(Color.argb(255, r, g, b));
        }
        return result;
    }
}
