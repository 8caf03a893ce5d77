/*
 * Measures the time between successive tick calls, against a nominal 50 ms, and turns it into load
 * signals. tick stores each interval in a 100-slot history and a 5-slot recent ring. It also moves
 * a counter that rises on slow ticks and decays on normal ones. isLagging, isCatchingUp and
 * shouldSkipChecks read that state, and getLagSeverity scales the recent average.
 */
package org.taltanor.topeatlib.concurrent;

public class LagMonitor {
    private static final int HISTORY_SIZE = 100;
    private static final long NANOS_PER_TICK = 50_000_000L;
    private static final long LAG_THRESHOLD = 100_000_000L;
    private static final long SPIKE_THRESHOLD = 150_000_000L;
    private static final int LAG_TICK_LIMIT = 3;

    private final long[] tickTimes = new long[HISTORY_SIZE];
    private final long[] recentTickTimes = new long[5];
    private int index = 0;
    private int recentIndex = 0;
    private long lastTickTime = System.nanoTime();
    private int consecutiveLagTicks = 0;
    private long catchUpEnd = 0;

    public void tick() {
        long now = System.nanoTime();
        long elapsed = now - lastTickTime;
        lastTickTime = now;
        tickTimes[(index++) % HISTORY_SIZE] = elapsed;
        recentTickTimes[(recentIndex++) % recentTickTimes.length] = elapsed;

        if (elapsed > SPIKE_THRESHOLD) {
            consecutiveLagTicks++;
            // A spike above 150 ms opens a catch-up period twice the tick's length, capped at 5 s;
            // a 200 ms tick keeps isCatchingUp true for 400 ms.
            catchUpEnd = Math.max(catchUpEnd, now + Math.min(elapsed * 2, 5_000_000_000L));
        } else if (elapsed > LAG_THRESHOLD) {
            consecutiveLagTicks++;
        } else {
            // Each tick of 100 ms or less lowers the counter by one, floored at zero, so lag
            // status fades gradually rather than resetting.
            consecutiveLagTicks = Math.max(0, consecutiveLagTicks - 1);
        }
    }

    public double getAverageTickTimeMs() {
        long sum = 0;
        int count = Math.min(index, HISTORY_SIZE);
        if (count == 0) return 0;
        // Summing from slot 0 works because slots fill in order until all of them are in use.
        for (int i = 0; i < count; i++) sum += tickTimes[i];
        return (double) sum / count / 1_000_000.0;
    }

    public double getRecentTickTimeMs() {
        long sum = 0;
        int count = Math.min(recentIndex, recentTickTimes.length);
        if (count == 0) return 0;
        for (int i = 0; i < count; i++) sum += recentTickTimes[i];
        return (double) sum / count / 1_000_000.0;
    }

    public boolean isLagging() {
        // Becomes true once slow ticks outnumber recoveries by four.
        return consecutiveLagTicks > LAG_TICK_LIMIT;
    }

    public boolean isCatchingUp() {
        return System.nanoTime() < catchUpEnd;
    }

    public boolean shouldSkipChecks() {
        return isLagging() || isCatchingUp();
    }

    public double getLagSeverity() {
        double avgMs = getRecentTickTimeMs();
        if (avgMs < 60.0) return 0.0;
        // Measured from the nominal 50 ms over a 200 ms span, so a 150 ms recent average gives 0.5
        // and 250 ms or more gives 1.0. Averages under 60 ms count as no lag.
        return Math.min(1.0, (avgMs - NANOS_PER_TICK / 1_000_000.0) / 200.0);
    }

    public int getConsecutiveLagTicks() {
        return consecutiveLagTicks;
    }
}
