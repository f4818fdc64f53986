/*
 * Singleton that maps message operations onto endpoints under 2/messages/. It passes HTTP work to
 * the inherited get and post methods and returns their Response observables without subscribing to
 * them.
 */
package com.brarara.service.service;

import com.brarara.service.http.Response;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class MessageService extends BaseService {

    private static final class MessageServiceHolder {
        public static final MessageService INSTANCE = new MessageService();
    }

    public static synchronized MessageService getInstance() {
        return MessageServiceHolder.INSTANCE;
    }


    public Observable<Response> getNewMessageCountV2(Map<String, Object> args) {
        return get("2/messages/getNewMessageCount", args);
    }

    public Observable<Response> getMessageV2(Map<String, Object> args) {
        return get("2/messages/getMessages", args);
    }

    /**
     * Builds the request arguments itself, so callers pass the message IDs already joined into one
     * string. The category is sent unchanged.
     */
    public Observable<Response> delMessagesV2(String msgIds, int category) {
        Map<String, Object> args = new HashMap<>();
        args.put("msgIds", msgIds);
        args.put("category", category);
        return post("2/messages/delMessages", args);
    }

}
