/*
 * Carries no data; its type alone signals a low-memory event.
 */
package com.brarara.service.task.event;

public class LowMemoryEvent {
    public LowMemoryEvent(){}
}
