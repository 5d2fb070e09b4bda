/*
 * Immutable, validated record of a name and origin with counters, times and optional values.
 * withUpdates builds a new record that replaces the max, min and enabled fields.
 */
package app.runtime;

import com.google.android.gms.common.internal.Preconditions;

public final class SessionRecord {

    public final String name;
    public final String origin;
    public final long count;
    public final long firstTime;
    public final long lastTime;
    public final long currentTime;
    public final long sum;
    public final Long firstValue;
    public final Long maxValue;
    public final Long minValue;
    public final Boolean isEnabled;

    /**
     * count, firstTime, lastTime and sum are each passed to Preconditions.checkArgument as a
     * non-negative test. currentTime and the Long and Boolean values are not tested.
     */
    public SessionRecord(String name, String origin, long count, long firstTime, long lastTime, long currentTime, long sum, Long firstValue, Long maxValue, Long minValue, Boolean isEnabled) {
        // checkNotEmpty throws on a null or empty string, so both name and origin must hold text.
        Preconditions.checkNotEmpty(name);
        Preconditions.checkNotEmpty(origin);
        Preconditions.checkArgument(count >= 0);
        Preconditions.checkArgument(firstTime >= 0);
        Preconditions.checkArgument(lastTime >= 0);
        Preconditions.checkArgument(sum >= 0);
        this.name = name;
        this.origin = origin;
        this.count = count;
        this.firstTime = firstTime;
        this.lastTime = lastTime;
        this.currentTime = currentTime;
        this.sum = sum;
        this.firstValue = firstValue;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.isEnabled = isEnabled;
    }

    /**
     * Returns a new record and leaves this one unchanged. A false isEnabled is stored as null, so
     * only true or null are kept: withUpdates(10L, 2L, false) gives maxValue 10, minValue 2 and
     * isEnabled null. The copied counters pass the constructor checks again, since they came from
     * a record that already passed them.
     */
    public final SessionRecord withUpdates(Long maxValue, Long minValue, Boolean isEnabled) {
        Boolean enabled = isEnabled;
        if (isEnabled != null && !isEnabled.booleanValue()) {
            enabled = null;
        }
        return new SessionRecord(this.name, this.origin, this.count, this.firstTime, this.lastTime, this.currentTime, this.sum, this.firstValue, maxValue, minValue, enabled);
    }
}
