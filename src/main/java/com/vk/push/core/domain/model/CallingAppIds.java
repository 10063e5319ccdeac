/*
 * Holds the user ID and process ID of a calling Android app as two immutable ints.
 */
package com.vk.push.core.domain.model;

/**
 * Calling Android Application IDs.
 */
public final class CallingAppIds {

    public final int uid;
    public final int pid;

    public CallingAppIds(int uid, int pid) {
        this.uid = uid;
        this.pid = pid;
    }

    @Override
    public String toString() {
        // For uid 10123 and pid 4567 this yields "uid = 10123, pid = 4567".
        return
                "uid = " + uid + ", " +
                "pid = " + pid;
    }

}
