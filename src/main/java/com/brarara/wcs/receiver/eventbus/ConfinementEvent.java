/*
 * Flag event; the constructor always overwrites the field's false initializer.
 */
package com.brarara.wcs.receiver.eventbus;

/**
 * 任务禁闭是否结束
 */

public class ConfinementEvent {

    public boolean isConfinementOver = false;

    public ConfinementEvent(boolean isConfinementOver) {
        this.isConfinementOver = isConfinementOver;
    }
}
