package com.brarara.wcs.receiver.eventbus;

/**
 * A command for the edit mode of the list screens: 100 switches edit mode (posted on a long press
 * of a row), 101 deletes the checked rows (the delete menu item).
 */
public class MenuCommandEvent {

    private int command;

    public MenuCommandEvent(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
