/*
 * Immutable EventBus payload carrying the id of a task to abort.
 */
package com.brarara.wcs.receiver.eventbus;

public class AbortAssignmentEvent {

    private long taskId;

    public AbortAssignmentEvent(long id) {
        this.taskId = id;
    }

    public long getTaskId() {
        return taskId;
    }
}
