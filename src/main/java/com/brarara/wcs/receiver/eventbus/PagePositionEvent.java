/*
 * Mutable event carrying a clicked page, a position and an isJustSetValue flag.
 */
package com.brarara.wcs.receiver.eventbus;

public class PagePositionEvent {

    /**
     * The defaults of page 1, position 0 and true are overwritten by the single constructor, so
     * every instance holds caller-supplied values until a setter changes them.
     */
    private int clickPage = 1;

    private int position = 0;

    private boolean isJustSetValue = true;

    public PagePositionEvent(int clickPage, int position, boolean isJustSetValue) {
        this.clickPage = clickPage;
        this.position = position;
        this.isJustSetValue = isJustSetValue;
    }

    public boolean isJustSetValue() {
        return isJustSetValue;
    }

    public void setIsJustSetValue(boolean justSetValue) {
        isJustSetValue = justSetValue;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getClickPage() {
        return clickPage;
    }

    public void setClickPage(int clickPage) {
        this.clickPage = clickPage;
    }

}
