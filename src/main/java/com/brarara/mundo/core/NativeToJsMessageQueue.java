package com.brarara.mundo.core;

import java.util.LinkedList;

/**
 * Holds the controller results waiting for the page. The page takes them through _mundoNative:
 * exec returns the results produced while the call ran (the queue is paused for it), and
 * retrieveJsMessages (or a "mundo_poll:" prompt) returns the ones produced later.
 *
 * A result that arrives while the queue is not paused wakes the page: the web view's network
 * state is toggled, which fires an "online" or "offline" event in the page, on which the page's
 * bridge polls retrieveJsMessages.
 *
 * popAndEncode joins the waiting results, each as its length, a space and the encoded result
 * (see ControllerResult.encode), e.g. "28 S01 c1 {\"code\":0,\"msg\":\"ok\"}".
 */
public class NativeToJsMessageQueue {

    private final MundoWebView webView;

    private final LinkedList<String> queue = new LinkedList<>();

    private boolean paused;

    /**
     * The network state given to the web view by the last wake.
     */
    private boolean online = true;

    public NativeToJsMessageQueue(MundoWebView webView) {
        this.webView = webView;
    }

    /**
     * While paused, results only collect; unpausing wakes the page if any are waiting.
     */
    public synchronized void setPaused(boolean value) {
        paused = value;
        if (!paused && !queue.isEmpty()) {
            wakePage();
        }
    }

    public synchronized void addControllerResult(ControllerResult result, String callbackId) {
        queue.add(result.encode(callbackId));
        if (!paused) {
            wakePage();
        }
    }

    /**
     * Removes and returns every waiting result, or null when none is waiting.
     */
    public synchronized String popAndEncode() {
        if (queue.isEmpty()) {
            return null;
        }
        StringBuilder encoded = new StringBuilder();
        for (String message : queue) {
            encoded.append(message.length()).append(' ').append(message);
        }
        queue.clear();
        return encoded.toString();
    }

    private void wakePage() {
        online = !online;
        final boolean networkUp = online;
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.setNetworkAvailable(networkUp);
            }
        });
    }
}
