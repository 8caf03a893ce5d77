package org.taltanor.topeatlib.math;

/**
 * Interpolation functions for smooth value transitions.
 * All functions are stateless and operate on doubles.
 */
public final class Interpolation {

    private Interpolation() {}

    /**
     * A function that interpolates between two values using parameter t in [0, 1].
     */
    @FunctionalInterface
    public interface Interpolator {
        /**
         * Interpolate between two values.
         *
         * @param a start value
         * @param b end value
         * @param t parameter in [0, 1]
         * @return interpolated value
         */
        double interpolate(double a, double b, double t);

        /**
         * Interpolate between two float values.
         *
         * @param a start value
         * @param b end value
         * @param t parameter in [0, 1]
         * @return interpolated value
         */
        default float interpolate(float a, float b, float t) {
            // Computed in double, then narrowed once to float.
            return (float) interpolate((double) a, (double) b, (double) t);
        }
    }

    /** Linear interpolation (lerp). */
    public static final Interpolator LINEAR = (a, b, t) ->
        a + (b - a) * t;

    /** Smoothstep: 3t² - 2t³. Standard Hermite basis. */
    public static final Interpolator SMOOTHSTEP = (a, b, t) -> {
        // s is 0 at t=0, 0.5 at t=0.5 and 1 at t=1; t is not clamped, so outside [0, 1] the result
        // passes a or b.
        double s = t * t * (3.0 - 2.0 * t);
        return a + (b - a) * s;
    };

    /** Smootherstep (Perlin): 6t⁵ - 15t⁴ + 10t³. Second-order continuous. */
    public static final Interpolator SMOOTHERSTEP = (a, b, t) -> {
        // Horner form of 6t⁵ - 15t⁴ + 10t³; at t=0.5 it gives 0.5.
        double s = t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
        return a + (b - a) * s;
    };

    /** Quadratic ease-in: slow start, fast end. */
    public static final Interpolator EASE_IN = (a, b, t) ->
        a + (b - a) * t * t;

    /** Quadratic ease-out: fast start, slow end. */
    public static final Interpolator EASE_OUT = (a, b, t) ->
        a + (b - a) * (1.0 - (1.0 - t) * (1.0 - t));

    /** Quadratic ease-in-out: smooth acceleration and deceleration. */
    public static final Interpolator EASE_IN_OUT = (a, b, t) -> {
        // Both halves give 0.5 at t=0.5: 2·0.25 and 1 - 1²/2.
        double s = t < 0.5
            ? 2.0 * t * t
            : 1.0 - Math.pow(-2.0 * t + 2.0, 2.0) / 2.0;
        return a + (b - a) * s;
    };

    /** Cosine interpolation: smooth S-curve. */
    public static final Interpolator COSINE = (a, b, t) -> {
        // t=0 gives 0 and t=1 gives (1 - (-1)) / 2 = 1.
        double s = (1.0 - Math.cos(t * Math.PI)) / 2.0;
        return a + (b - a) * s;
    };

    /** Cubic Hermite: smooth acceleration with zero endpoint derivatives. */
    public static final Interpolator CUBIC = (a, b, t) -> {
        // The same curve as SMOOTHSTEP.
        double s = t * t * (3.0 - 2.0 * t);
        return a + (b - a) * s;
    };
}
