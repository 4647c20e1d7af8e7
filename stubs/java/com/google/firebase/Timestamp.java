// Stand-in for Firebase's Timestamp: the point in time Firestore stores for a java.util.Date.
package com.google.firebase;

import java.util.Date;

public final class Timestamp implements Comparable<Timestamp> {
    /**
     * Only milliseconds are kept; Firebase's Timestamp keeps seconds and nanoseconds.
     */
    private final long millis;

    public Timestamp(Date date) {
        millis = date.getTime();
    }

    public Date toDate() {
        return new Date(millis);
    }

    @Override
    public int compareTo(Timestamp other) {
        return Long.compare(millis, other.millis);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Timestamp && ((Timestamp) o).millis == millis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(millis);
    }
}
