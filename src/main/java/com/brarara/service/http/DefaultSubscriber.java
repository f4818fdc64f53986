/*
 * Turns a reactive stream of Response objects into simpler hooks. onNext reads the meta code and
 * data, sends 2xx codes to success and the listed 3xx codes to redirection, and then passes the
 * whole response to response. Subclasses override only what they need, because every hook does
 * nothing by default. Disposal does nothing, and isDisposed always reports false.
 */
package com.brarara.service.http;

import com.google.gson.JsonObject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 定义http请求的默认订阅者，默认的订阅者仅仅处理http的结果，对于错误或者完成不做任何操作
 * 如果用户想对结果作更加细颗粒度的处理，可以继承该类，并覆盖其中的方法
 */
public abstract class DefaultSubscriber implements Observer<Response>, Disposable {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Response response) {
        // Any exception here goes to onError, which by default only prints the stack trace, and
        // response is then skipped; this covers an exception thrown by a subclass hook or a null
        // meta.
        try {
            int code = response.getMeta().getCode();
            JsonObject jsonObject = response.getData();
            if (isSuccessful(code)) {
                success(jsonObject);
            } else if(isRedirect(code)) {
                redirection(jsonObject);
            }
            response(response);
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isDisposed() {
        return false;
    }

    /** 当服务器返回200-299，通常认为是响应成功 */
    public void success(JsonObject jsonObject) {}

    /** 在http响应码为300-303、307、308时，认为是服务器进行了重定向操作 */
    public void redirection(JsonObject jsonObject) {}

    /** 响应response的处理 */
    public void response(Response response) {}

    /** 判断是否响应成功 */
    public boolean isSuccessful(int status) {
       // The range is half-open, so 200 and 299 count as success and 300 does not.
       return status >= 200 && status < 300;
    }

    /** 判断是否发生重定向 */
    public boolean isRedirect(int code) {
        switch (code) {
            case 300:
            case 301:
            case 302:
            case 303:
            case 307:
            case 308:
                return true;
        }
        return false;
    }
}
