package com.brarara.service.http;

import com.google.gson.JsonObject;

/**
 * One reply of the app's API as the subscribers see it: meta carries the HTTP status code and a
 * status text, data the JSON object of the body (an empty object when the body had none).
 */
public class Response {

    private Meta meta;

    private JsonObject data;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    /**
     * code is the HTTP status (or the code WcsNetworkService maps an error to, e.g. 300 for a
     * login redirect); msg says whether the data came from the server or the local cache.
     */
    public static class Meta {

        private int code;

        private String msg;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
