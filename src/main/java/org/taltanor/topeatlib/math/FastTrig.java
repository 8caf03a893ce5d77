package org.taltanor.topeatlib.math;

/**
 * Trigonometry helpers.
 *
 * <p>When {@link FastMath} is enabled, uses precomputed lookup
 * tables for sin/cos with powers-of-2 table sizes for branchless indexing.
 * When disabled, delegates to standard {@link Math}.</p>
 */
public final class FastTrig {

    private FastTrig() {}

    /**
     * A power of two lets the mask wrap any index, negatives included, e.g. -1 & 4095 = 4095.
     */
    private static final int TABLE_SIZE = 4096;
    private static final int TABLE_MASK = TABLE_SIZE - 1;
    /**
     * About 651.9 table steps per radian; one step is about 0.00153 rad.
     */
    private static final float RAD_TO_INDEX = TABLE_SIZE / (2 * (float) Math.PI);
    private static final float INDEX_TO_RAD = (2 * (float) Math.PI) / TABLE_SIZE;
    private static final float[] SIN_TABLE = new float[TABLE_SIZE];
    private static final float[] COS_TABLE = new float[TABLE_SIZE];

    static {
        for (int i = 0; i < TABLE_SIZE; i++) {
            double rad = i * INDEX_TO_RAD;
            SIN_TABLE[i] = (float) Math.sin(rad);
            COS_TABLE[i] = (float) Math.cos(rad);
        }
    }

    public static float sin(float rad) {
        if (FastMath.isEnabled()) {
            // The cast truncates, then the mask wraps; e.g. π/2 gives index 1024, where sin is 1.
            return SIN_TABLE[(int) (rad * RAD_TO_INDEX) & TABLE_MASK];
        }
        return (float) Math.sin(rad);
    }

    public static float cos(float rad) {
        if (FastMath.isEnabled()) {
            return COS_TABLE[(int) (rad * RAD_TO_INDEX) & TABLE_MASK];
        }
        return (float) Math.cos(rad);
    }

    public static void sinCos(float rad, float[] out) {
        if (FastMath.isEnabled()) {
            // Sine and cosine share one index, so both come from the same table angle.
            int idx = (int) (rad * RAD_TO_INDEX) & TABLE_MASK;
            out[0] = SIN_TABLE[idx];
            out[1] = COS_TABLE[idx];
        } else {
            out[0] = (float) Math.sin(rad);
            out[1] = (float) Math.cos(rad);
        }
    }

    public static float tan(float rad) {
        if (FastMath.isEnabled()) {
            int idx = (int) (rad * RAD_TO_INDEX) & TABLE_MASK;
            // Near indices 1024 and 3072 the cosine entry is close to zero, so results become very
            // large.
            return SIN_TABLE[idx] / COS_TABLE[idx];
        }
        return (float) Math.tan(rad);
    }

    public static float atan2(float y, float x) {
        if (!FastMath.isEnabled()) {
            return (float) Math.atan2(y, x);
        }
        // At the origin return 0 instead of dividing 0 by 0 below.
        if (x == 0.0f && y == 0.0f) return 0.0f;

        // Work in the first octant: z = smaller / larger magnitude lies in [0, 1], where
        // z * (π/4 + 0.273 * (1 - z)) is within 0.004 rad of atan(z).
        float ax = FastMath.abs(x);
        float ay = FastMath.abs(y);
        float z = (ax < ay ? ax : ay) / FastMath.max(ax, ay);
        float angle = z * ((float) (Math.PI / 4) + 0.273f * (1.0f - z));
        // Reflect back across the diagonal, the y axis and the x axis.
        if (ax < ay) angle = (float) (Math.PI / 2) - angle;
        if (x < 0) angle = (float) Math.PI - angle;
        return y < 0 ? -angle : angle;
    }

    public static float toRadians(float degrees) {
        // The factor is about 0.017453 radians per degree.
        return degrees * (float) (Math.PI / 180.0);
    }

    public static float toDegrees(float radians) {
        return radians * (float) (180.0 / Math.PI);
    }
}
