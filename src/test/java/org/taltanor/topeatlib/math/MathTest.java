/*
 * Checks FastTrig with the lookup table switched on, against Math within one table step, and with
 * it off, against Math's own values. It also checks the Interpolation curves at both ends and at a
 * quarter. FastMath's switch is static and shared, so it is switched off after every test.
 */
package org.taltanor.topeatlib.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MathTest {

    /** One lookup-table step, in radians. */
    private static final double STEP = 2 * Math.PI / 4096;

    @AfterEach
    void disableFastMath() {
        FastMath.setEnabled(false);
    }

    @Test
    void fastTrigStaysCloseToMathInEveryQuadrant() {
        FastMath.setEnabled(true);
        float[] out = new float[2];
        // The angles cover all four quadrants with both signs, so every sign and quadrant of sin,
        // cos, tan and atan2 is exercised.
        for (float a : new float[] {0.5f, 1.2f, 1.9f, 2.5f, -0.5f, -1.2f, -1.9f, -2.5f}) {
            assertEquals(Math.sin(a), FastTrig.sin(a), STEP);
            assertEquals(Math.cos(a), FastTrig.cos(a), STEP);
            FastTrig.sinCos(a, out);
            assertEquals(Math.sin(a), out[0], STEP);
            assertEquals(Math.cos(a), out[1], STEP);
            // One step of angle moves tan by about sec² times the step.
            assertEquals(Math.tan(a), FastTrig.tan(a), STEP / Math.pow(Math.cos(a), 2) * 1.1);
            // A point at radius 3 in direction a, so atan2 must give back a, within 0.01, for each
            // angle in (-π, π).
            float x = 3 * (float) Math.cos(a);
            float y = 3 * (float) Math.sin(a);
            assertEquals(Math.atan2(y, x), FastTrig.atan2(y, x), 0.01);
        }
        assertEquals(0.0, FastTrig.atan2(0, 1), 0.01);
        assertEquals(Math.PI / 2, FastTrig.atan2(1, 0), 0.01);
        assertEquals(Math.PI, FastTrig.atan2(0, -1), 0.01);
        assertEquals(-Math.PI / 2, FastTrig.atan2(-1, 0), 0.01);
        // The origin must give exactly 0, with no tolerance.
        assertEquals(0.0, FastTrig.atan2(0, 0));
    }

    @Test
    void fastTrigOffGivesMathsOwnValues() {
        // With the switch off, each result must equal Math's result cast to float exactly.
        assertEquals((float) Math.sin(0.7), FastTrig.sin(0.7f));
        assertEquals((float) Math.tan(0.7), FastTrig.tan(0.7f));
        assertEquals((float) Math.atan2(-2, -3), FastTrig.atan2(-2, -3));
        assertEquals(Math.PI, FastTrig.toRadians(180f), 1e-6);
        assertEquals(180.0, FastTrig.toDegrees((float) Math.PI), 1e-4);
    }

    @Test
    void interpolatorsMeetTheirEndsAndTheirOwnCurve() {
        Interpolation.Interpolator[] curves = {
            Interpolation.LINEAR, Interpolation.SMOOTHSTEP, Interpolation.SMOOTHERSTEP,
            Interpolation.EASE_IN, Interpolation.EASE_OUT, Interpolation.EASE_IN_OUT,
            Interpolation.COSINE, Interpolation.CUBIC
        };
        // These match the standard curves at t = 0.25, e.g. smoothstep 3t² − 2t³ = 0.1875 −
        // 0.03125 = 0.15625, ease-out 1 − 0.75² = 0.4375, and ease-in-out 2t² = 0.125.
        double[] atQuarter = {
            0.25, 0.15625, 0.103515625, 0.0625, 0.4375, 0.125, (1 - Math.sqrt(0.5)) / 2, 0.15625
        };
        for (int i = 0; i < curves.length; i++) {
            assertEquals(2.0, curves[i].interpolate(2.0, 6.0, 0.0), 1e-12);
            assertEquals(6.0, curves[i].interpolate(2.0, 6.0, 1.0), 1e-12);
            assertEquals(atQuarter[i], curves[i].interpolate(0.0, 1.0, 0.25), 1e-12);
            // The float overload must equal the double result cast to float.
            assertEquals((float) curves[i].interpolate(2.0, 6.0, 0.75),
                curves[i].interpolate(2f, 6f, 0.75f));
        }
        // EASE_IN_OUT at 0.75 gives 0.875, the mirror of 0.125 at 0.25.
        assertEquals(0.875, Interpolation.EASE_IN_OUT.interpolate(0.0, 1.0, 0.75), 1e-12);
    }
}
