package com.brarara.service.rx;

import android.content.Context;

import com.brarara.service.WcsService;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class RxManager {
    /**
     * Holds one composite per Context, created on first use. Keys are held weakly, so a Context
     * that is no longer referenced elsewhere can be collected.
     */
    private static Map<Context, CompositeSubscription> mCompositeSubscriptions = new WeakHashMap<>();

    public static void add(Subscription subscription) {
        getCompositeSubscription(WcsService.getContext()).add(subscription);
    }

    public static void add(Context context, Subscription subscription) {
        getCompositeSubscription(context).add(subscription);
    }

    /**
     * CompositeSubscription.remove also unsubscribes the subscription it removes.
     */
    public static void unsubscribe(Subscription subscription) {
        getCompositeSubscription(WcsService.getContext()).remove(subscription);
    }

    /**
     * The composite stays in the map after this call. Any later add for the same context is
     * unsubscribed at once.
     */
    public static void unsubscribe(Context context) {
        getCompositeSubscription(context).unsubscribe();
    }

    public static void clear() {
        for (Map.Entry<Context, CompositeSubscription> item : mCompositeSubscriptions.entrySet()) {
            item.getValue().unsubscribe();
        }
        mCompositeSubscriptions.clear();
    }

    /**
     * The map is not synchronized, so all callers are expected to run on one thread.
     */
    private static CompositeSubscription getCompositeSubscription(Context context) {
        CompositeSubscription mCompositeSubscription;

        if (mCompositeSubscriptions.containsKey(context)) {
            mCompositeSubscription = mCompositeSubscriptions.get(context);
        } else {
            mCompositeSubscription = new CompositeSubscription();
            mCompositeSubscriptions.put(context, mCompositeSubscription);
        }

        return mCompositeSubscription;
    }
}
