/*
 * Holds the assignment id for a cancel event; the id can be read or replaced after construction.
 */
package com.brarara.service.task.event;

public class CancelEvent {

    private long assignmentId;

    public CancelEvent(final long assignmentId){
        this.assignmentId=assignmentId;
    }

    public long getAssignmentId(){
        return assignmentId;
    }

    public void setAssignmentId(final long assignmentId){
        this.assignmentId = assignmentId;
    }

}
