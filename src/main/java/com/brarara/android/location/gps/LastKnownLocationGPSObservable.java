/*
 * Wraps one read of the GPS provider's cached last known location as an Observable: on subscribe
 * it emits that fix when one exists and then completes. If mLocationManager is null, nothing is
 * emitted and the stream does not complete.
 */
package com.brarara.android.location.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

public class LastKnownLocationGPSObservable extends BaseGPSLocationObservable implements ObservableOnSubscribe<Location> {

    public static Observable<Location> createObservable(final Context ctx) {
        return Observable.create(new LastKnownLocationGPSObservable(ctx));
    }

    private LastKnownLocationGPSObservable(Context ctx) {
        // Params are null because a one-off cached read needs no interval, distance or count.
        super(ctx, null);
    }

    @Override
    public void subscribe(final ObservableEmitter<Location> subscriber) throws Exception {
        if (mLocationManager != null) {
            Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (location != null) {
                subscriber.onNext(location);
            }
            if (!subscriber.isDisposed()) subscriber.onComplete();
        }
        // Registered after emitting, so disposing the subscription runs onUnsubscribed.
        subscriber.setCancellable(new Cancellable() {
            @Override
            public void cancel() throws Exception {
                onUnsubscribed();
            }
        });
    }
}
