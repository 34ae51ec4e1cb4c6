package com.fenrilix.scaledriver;

/**
 * Thrown by the driver to indicate that a non-blocking command is still executing.
 */
public class CommandStillExecutingException extends Exception {
    public enum Duration { timeslice, wait }
    Duration duration;

    CommandStillExecutingException(Duration duration) {
        this.duration = duration;
    }

    public Duration getDuration() {
        return duration;
    }
}
