/*
 * Mutable event carrying a single flag for whether a location task exists; the package-private
 * field is read and written through the getter and setter.
 */
package com.brarara.wcs.receiver.eventbus;

/**
 * 通知
 */

public class NotificationTaskEvent {

    boolean isHasLocationTask;

    public NotificationTaskEvent(boolean isHasLocationTask) {
        this.isHasLocationTask = isHasLocationTask;
    }

    public boolean isHasLocationTask() {
        return isHasLocationTask;
    }

    public void setHasLocationTask(boolean hasLocationTask) {
        isHasLocationTask = hasLocationTask;
    }
}
