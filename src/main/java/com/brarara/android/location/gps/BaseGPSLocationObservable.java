package com.brarara.android.location.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;

import com.brarara.android.location.config.LocationAccuracy;
import com.brarara.android.location.config.LocationParams;

/**
 * Shared state of the GPS observables: the system LocationManager and the request params (null
 * for the last-known lookup, which needs none).
 */
public abstract class BaseGPSLocationObservable {

    protected final LocationManager mLocationManager;

    protected final LocationParams mParams;

    protected BaseGPSLocationObservable(Context ctx, LocationParams params) {
        this.mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        this.mParams = params;
    }

    /**
     * Provider criteria for the params' accuracy: HIGH asks for a fine fix at high power, MEDIUM
     * for a fine fix at medium power, LOW and LOWEST for a coarse fix at low power.
     */
    protected Criteria getProvider(LocationParams params) {
        Criteria criteria = new Criteria();
        LocationAccuracy accuracy = params.getAccuracy();
        if (accuracy == LocationAccuracy.HIGH) {
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_HIGH);
        } else if (accuracy == LocationAccuracy.MEDIUM) {
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        } else {
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
        }
        return criteria;
    }

    /**
     * Called when the subscriber disposes; subclasses that registered for updates remove them
     * here.
     */
    protected void onUnsubscribed() {
    }
}
