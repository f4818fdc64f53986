/*
 * Event carrying one input value for the item at seq, given either as a string or as an int,
 * together with a comment string; all fields stay mutable through setters.
 */
package com.brarara.wcs.receiver.eventbus;

public class InputInfoEvent {

    private int seq;

    private String strValue = "";

    /**
     * Each constructor sets only one of strValue and intValue, so the other keeps its default: an
     * unset int reads -1 and an unset string reads empty.
     */
    private int intValue = -1;

    private String strComment = "";

    public InputInfoEvent(int seq, int intValue, String strComment) {
        this.seq = seq;
        this.intValue = intValue;
        this.strComment = strComment;
    }

    public InputInfoEvent(int seq, String strValue, String strComment) {
        this.seq = seq;
        this.strValue = strValue;
        this.strComment = strComment;
    }

    public String getStrComment() {
        return strComment;
    }

    public void setStrComment(String strComment) {
        this.strComment = strComment;
    }

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

}
