/*
 * Holds the assignment and task ids, the assignment status and the task title an answer screen
 * works with; all four are set only by the constructor and read through getters.
 */
package com.brarara.wcs.entity;

/**
 * The task and assignment an answer screen is opened for.
 */
public class Task {

    private long assignmentId;

    private long taskId;

    /**
     * Assignment status (see TaskStatus).
     */
    private int status;

    private String taskTitle;

    /**
     * Both ids are longs, so passing them in the wrong order still compiles; assignment id comes
     * first.
     */
    public Task(long assignmentId, long taskId, int status, String taskTitle) {
        this.assignmentId = assignmentId;
        this.taskId = taskId;
        this.status = status;
        this.taskTitle = taskTitle;
    }

    public long getAssignmentId() {
        return assignmentId;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getStatus() {
        return status;
    }

    public String getTaskTitle() {
        return taskTitle;
    }
}
