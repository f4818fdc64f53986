/*
 * Turns GPS fixes into an Observable by running a Looper on the subscribing thread. subscribe
 * requests either a single update or repeated updates, stores the emitter and a counter, then
 * blocks in Looper.loop() while onLocationChanged forwards fixes. Completion comes after numUpdate
 * callbacks. Disposal removes the listener and quits the looper, which lets subscribe return.
 */
package com.brarara.android.location.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.brarara.android.location.config.LocationParams;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

public class LocationUpdatesGPSObservable extends BaseGPSLocationObservable
        implements ObservableOnSubscribe<Location>, LocationListener {
    /**
     * Shared between subscribe and the callbacks.
     */
    private ObservableEmitter<? super Location> mSubscriber;
    private int mCount;

    public static Observable<Location> createObservable(final Context ctx, LocationParams params) {
        return Observable.create(new LocationUpdatesGPSObservable(ctx, params));
    }

    private LocationUpdatesGPSObservable(Context ctx, LocationParams params) {
        super(ctx, params);
    }

    @Override
    public void subscribe(final ObservableEmitter<Location> subscriber) throws Exception {

        Criteria criteria = getProvider(mParams);
        // Looper.prepare throws if the thread already has a Looper, so subscribe needs a thread
        // without one.
        Looper.prepare();
        try {
            // A numUpdate of 0 or 1 takes the single-request path.
            if (mParams.getNumUpdate() <= 1L) {
                mLocationManager.requestSingleUpdate(criteria, this, Looper.myLooper());
            } else {
                mLocationManager.requestLocationUpdates(
                        mParams.getInterval(),
                        mParams.getDistance(),
                        criteria,
                        this,
                        Looper.myLooper()
                );
            }
        } catch (Exception e) {
            // Registration errors are only printed; the loop still starts.
            e.printStackTrace();
        }

        // Callbacks are dispatched through this thread's looper, which is not yet looping, so they
        // cannot run before these assignments.
        mCount = 0;
        mSubscriber = subscriber;
        final Looper looper = Looper.myLooper();
        subscriber.setCancellable(new Cancellable() {
            @Override
            public void cancel() throws Exception {
                onUnsubscribed();
                // Quitting lets Looper.loop() below return.
                looper.quit();
            }
        });
        // Blocks until the looper is quit on cancel.
        Looper.loop();

    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            mSubscriber.onNext(location);
        }

        mCount++;
        // mCount counts calls so far, including null locations, so with numUpdate 3 completion
        // comes on the third call.
        if (mCount >= mParams.getNumUpdate()) {
            // RxJava disposes the emitter after onComplete, which runs the cancellable and stops
            // updates.
            if (!mSubscriber.isDisposed()) mSubscriber.onComplete();
        }
    }

    @Override
    protected void onUnsubscribed() {
        // Stops callbacks to this listener.
        mLocationManager.removeUpdates(this);
    }

    /**
     * Provider status changes are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
    @Override
    public void onProviderEnabled(String provider) {}
    @Override
    public void onProviderDisabled(String provider) {}
}
