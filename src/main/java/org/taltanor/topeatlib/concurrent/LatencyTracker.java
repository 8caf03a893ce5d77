/*
 * Keeps a sliding window of recent latency samples in nanoseconds and derives an average, a
 * standard deviation and lag flags from it. addSample appends each sample and evicts the oldest
 * one beyond the window. The newest sample is also held separately for the spike test. reset
 * clears both.
 */
package org.taltanor.topeatlib.concurrent;

import java.util.ArrayDeque;
import java.util.Deque;

public class LatencyTracker {
    private static final int DEFAULT_WINDOW = 20;
    private final Deque<Long> samples;
    private final int window;
    private long lastSample;

    public LatencyTracker() {
        this(DEFAULT_WINDOW);
    }

    public LatencyTracker(int window) {
        // The window is at least 2. A capacity of window+1 covers the moment after addLast and
        // before the oldest sample is removed.
        this.window = Math.max(2, window);
        this.samples = new ArrayDeque<>(this.window + 1);
    }

    public void addSample(long nanos) {
        this.lastSample = nanos;
        samples.addLast(nanos);
        if (samples.size() > window) {
            samples.removeFirst();
        }
    }

    public long getAverageNanos() {
        if (samples.isEmpty()) return 0;
        long sum = 0;
        for (long s : samples) sum += s;
        // Integer division truncates the average toward zero.
        return sum / samples.size();
    }

    public double getAverageMs() {
        return getAverageNanos() / 1_000_000.0;
    }

    public long getLastNanos() {
        return lastSample;
    }

    public double getLastMs() {
        return lastSample / 1_000_000.0;
    }

    public boolean isSpike(double multiplier) {
        if (samples.size() < 3) return false;
        long avg = getAverageNanos();
        // The average includes the last sample itself. For example, samples 10,10,10,10,100
        // average 28, and 100 > 28*3 = 84, so this counts as a spike.
        return avg > 0 && lastSample > avg * multiplier;
    }

    public boolean isSpike() {
        return isSpike(3.0);
    }

    public boolean isElevated(double thresholdMs) {
        return getAverageNanos() > (long) (thresholdMs * 1_000_000.0);
    }

    public double getJitterNanos() {
        if (samples.size() < 2) return 0;
        long avg = getAverageNanos();
        double variance = 0;
        int count = 0;
        for (long s : samples) {
            double diff = s - avg;
            variance += diff * diff;
            count++;
        }
        // Gives the population standard deviation around the truncated average.
        return Math.sqrt(variance / count);
    }

    public double getJitterMs() {
        return getJitterNanos() / 1_000_000.0;
    }

    public boolean isLagging(double thresholdMs, double spikeMultiplier) {
        return isElevated(thresholdMs) || isSpike(spikeMultiplier);
    }

    public boolean isLagging() {
        // Reports lag when the average exceeds 200 ms or the last sample is a threefold spike.
        return isLagging(200.0, 3.0);
    }

    public int sampleCount() {
        return samples.size();
    }

    public void reset() {
        samples.clear();
        lastSample = 0;
    }
}
