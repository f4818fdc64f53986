/*
 * Callback contract with one method that takes a long tag, an int type and a long target.
 */
package com.brarara.wcs.taskinterface;

public interface RefreshTaskListInterface {

    void refreshTaskList(long tag, int type, long target);
}
