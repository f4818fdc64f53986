package com.brarara.core.eventbus;

/**
 * A message for the user, posted on EventBus (e.g. by WcsSubscriber for a failed request) and
 * received by the screens in onEventMainThread(MessageEvent). Server errors come as "text|code",
 * e.g. "Code sent|2".
 */
public class MessageEvent {

    private final String msg;
    /**
     * Toast duration; always Toast.LENGTH_SHORT (0) for events built from a message alone.
     */
    private int duration;

    public MessageEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public int getDuration() {
        return duration;
    }
}
