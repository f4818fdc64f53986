package com.brarara.wcs.receiver.eventbus;

/**
 * Posted by CtrReceiver with the "url" of the broadcast; MainActivity opens it.
 */
public class CtrEvent {

    private String url;

    public CtrEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
