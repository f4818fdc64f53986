/*
 * Event carrying the complaint reason text as a public field.
 */
package com.brarara.wcs.receiver.eventbus;

public class AssignmentComplainEvent {
    public String reason;

    public AssignmentComplainEvent(String reason) {
        this.reason = reason;
    }
}
