package com.brarara.android.location.gps;

import android.content.Context;
import android.location.Location;

import com.brarara.android.location.config.LocationParams;

import io.reactivex.Observable;

/**
 * Location provider for GPS
 * <p>
 * Responsibilities: getting just last known location and update location for params specified in {@link LocationParams}
 */
public class ReactiveGPSLocationProvider {
    private final Context ctx;

    public ReactiveGPSLocationProvider(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Each call returns a new Observable. The lookup runs per subscription, not here.
     */
    public Observable<Location> getLastKnownLocation() {
        return LastKnownLocationGPSObservable.createObservable(ctx);
    }

    /**
     * Updates are requested only when the returned Observable is subscribed.
     */
    public Observable<Location> getUpdatedLocation(LocationParams locationParams) {
        return LocationUpdatesGPSObservable.createObservable(ctx, locationParams);
    }
}
