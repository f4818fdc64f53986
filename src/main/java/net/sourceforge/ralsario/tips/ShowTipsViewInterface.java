/*
 * Single callback; GuidePageManager uses it to chain the next tip.
 */
package net.sourceforge.ralsario.tips;

public interface ShowTipsViewInterface {
    void gotItClicked();
}
