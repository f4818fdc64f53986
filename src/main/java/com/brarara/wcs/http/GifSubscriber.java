/*
 * RxJava Observer for GifDrawable results that passes each emitted drawable to success and turns
 * errors into EventBus messages. When the context is a BaseWebViewActivity, the constructor
 * registers the subscriber with it through addSubscribe.
 */
package com.brarara.wcs.http;

import android.content.Context;

import com.brarara.core.eventbus.MessageEvent;
import com.brarara.wcs.base.BaseWebViewActivity;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.apache.commons.lang3.StringUtils;

import pl.droidsonroids.gif.GifDrawable;

public abstract class GifSubscriber implements Observer<GifDrawable>, Disposable{
    private Context mContext;

    /**
     * Registers only when the context is a BaseWebViewActivity; with any other context the
     * subscriber is just stored in the field.
     */
    public GifSubscriber(Context context) {
        mContext = context;
        if(this.mContext instanceof BaseWebViewActivity){
            ((BaseWebViewActivity)mContext).addSubscribe(this);
        }
    }

    @Override
    public void dispose() {

    }

    @Override
    public void onComplete() {

    }

    /**
     * The stack trace is always printed, but the message is posted only when
     * StringUtils.isNotEmpty accepts it.
     */
    @Override
    public void onError(Throwable e) {
        String errorMsg = e.getMessage();
        e.printStackTrace();
        if (StringUtils.isNotEmpty(errorMsg)) {
            EventBus.getDefault().post(new MessageEvent(errorMsg));
        }
    }

    @Override
    public void onNext(GifDrawable gif) {
        // An exception thrown by success is passed to onError.
        try {
            success(gif);
        } catch (Exception ex) {
            onError(ex);
        }
    }

    public void success(GifDrawable gif){

    }

    public void response(GifDrawable gif){

    }

    /**
     * Always returns false; dispose above changes nothing that this method reads.
     */
    public boolean isDisposed(){
        return false;
    }

    /**
     * True for codes 200 through 299: for example 204 passes and 300 does not.
     */
    public boolean isSuccessful(int code) {
        return code >= 200 && code < 300;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }
}
