/*
 * Event reporting an assignment status, optionally with task and assignment ids.
 */
package com.brarara.wcs.receiver.eventbus;

public class ApplyTaskEvent {
    public long taskId;
    public long assignmentId;
    public int assignmentStatus;

    /**
     * Status-only form leaves taskId and assignmentId at 0.
     */
    public ApplyTaskEvent(int status) {
        this.assignmentStatus = status;
    }

    public ApplyTaskEvent(long taskId, long assignmentId, int assignmentStatus) {
        this.taskId = taskId;
        this.assignmentId = assignmentId;
        this.assignmentStatus = assignmentStatus;
    }
}
