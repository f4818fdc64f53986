/*
 * Wraps one toast text; the constructor always replaces the empty-string default, so a null
 * argument is stored as null.
 */
package com.brarara.service.task.event;

public class EventToast {

    private String toast = "";

    public EventToast(final String toast){
        this.toast=toast;
    }
    public void setToast(final String toast){
        this.toast = toast;
    }
    public String getToast(){
        return toast;
    }

}
