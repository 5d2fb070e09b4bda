package app.trace;

// Interface for filtering stack trace frames

public interface StackTraceFilter {
    /**
     * Filters and processes stack trace frames
     */
    StackTraceElement[] filterFrames(StackTraceElement[] frames);
}
