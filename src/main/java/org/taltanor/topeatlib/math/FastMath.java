package org.taltanor.topeatlib.math;

/**
 * Global switch for the lookup-table math in {@link FastTrig}, off until enabled, plus the small
 * float helpers it uses.
 */
public final class FastMath {

    private FastMath() {}

    /**
     * Volatile so a switch made on one thread is seen by all callers.
     */
    private static volatile boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static float abs(float value) {
        return Math.abs(value);
    }

    public static float max(float a, float b) {
        return Math.max(a, b);
    }
}
