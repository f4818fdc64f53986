/*
 * Bundles the settings for a location request: accuracy, update interval, minimum distance, update
 * count, provider type, timeout and two extra flags. Instances come from the Builder, whose build
 * passes every Builder field to the full constructor. The three shared presets are built the same
 * way when the class loads. Several fields keep public setters, so a preset can be changed in
 * place, and that change is seen by every holder of it. Equality and hashing look only at
 * interval, distance and accuracy.
 */
package com.brarara.android.location.config;

public class LocationParams {

    /**
     * Presets set only accuracy, distance and interval. Every other field keeps the Builder
     * default: numUpdate 0, provider BAIDU, and timeout 0, which getTimeout reports as 30000.
     */
    public static final LocationParams NAVIGATION = new Builder().
            setAccuracy(LocationAccuracy.HIGH)
            .setDistance(0)
            .setInterval(500).build();

    public static final LocationParams BEST_EFFORT = new Builder().
            setAccuracy(LocationAccuracy.MEDIUM)
            .setDistance(150).setInterval(2500).build();

    public static final LocationParams LAZY = new Builder().
            setAccuracy(LocationAccuracy.LOW)
            .setDistance(500).setInterval(5000).build();

    private boolean getCityCode;

    public boolean getGetCityCode() {
        return getCityCode;
    }

    public int getGecodingType() {
        return gecodingType;
    }

    private int gecodingType;

    public void setGetCityCode(boolean getCityCode) {
        this.getCityCode = getCityCode;
    }

    private long numUpdate;
    /**
     * 定位时间间隔(ms)
     */
    private long interval;
    private float distance;
    private LocationAccuracy accuracy;
    /**
     * This initial value never survives a constructor call, because both constructors assign
     * locationType. build passes the Builder's own locationType, which also starts at BAIDU.
     */
    private LocationType locationType = LocationType.BAIDU;
    /**
     * Zero or negative means unset; getTimeout then substitutes DEFAULT_TIMEOUT.
     */
    private int timeout ;
    private static int DEFAULT_TIMEOUT = 30000;

    /**
     * Full constructor. It is package-private, so code outside the package goes through the
     * Builder. The int numUpdate widens into the long field.
     */
    LocationParams(LocationAccuracy accuracy, long interval, float distance, int numUpdate,
                   LocationType locationType,int timeout, boolean getCityCode, int gecodingType) {
        this.getCityCode = getCityCode;
        this.interval = interval;
        this.distance = distance;
        this.accuracy = accuracy;
        this.numUpdate = numUpdate;
        this.locationType = locationType;
        this.timeout = timeout;
        this.gecodingType = gecodingType;
    }

    /**
     * Shorter form that fixes the provider to BAIDU and stores DEFAULT_TIMEOUT (30000) directly,
     * so getTimeout needs no fallback for these instances.
     */
    LocationParams(LocationAccuracy accuracy, long interval, float distance, int numUpdate, boolean getCityCode, int gecodingType) {
        this(accuracy,interval,distance,numUpdate,LocationType.BAIDU,DEFAULT_TIMEOUT, getCityCode,gecodingType);
    }

    public long getInterval() {
        return interval;
    }

    public float getDistance() {
        return distance;
    }

    public LocationAccuracy getAccuracy() {
        return accuracy;
    }

    public long getNumUpdate() {
        return numUpdate;
    }

    /**
     * Mutates in place. Called on NAVIGATION, BEST_EFFORT or LAZY, this and the other setters
     * change the preset for every caller that holds it.
     */
    public void setNumUpdate(long numUpdate) {
        this.numUpdate = numUpdate;
    }

    public LocationType getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationType locationType) {
        this.locationType = locationType;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    
    public int getTimeout() {
        // Example: a Builder that never calls setTimeout leaves timeout at 0, so this returns
        // 30000. setTimeout(-5) also gives 30000, while setTimeout(10000) gives 10000.
        if (timeout<=0) return DEFAULT_TIMEOUT;
        return timeout;
    }

    public static enum LocationType {
        BAIDU,AMAP
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationParams)) return false;

        LocationParams that = (LocationParams) o;

        // numUpdate, locationType, timeout, getCityCode and gecodingType are ignored, so
        // NAVIGATION equals a copy that differs only in timeout. Float.compare makes NaN equal to
        // NaN and tells 0.0f apart from -0.0f.
        return Float.compare(that.distance, distance) == 0 && interval == that.interval
                && accuracy == that.accuracy;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit interval into 32 bits by xoring its high half onto its low half, the
        // same mixing Long.hashCode uses.
        int result = (int) (interval ^ (interval >>> 32));
        // -0.0f == +0.0f is true in float comparison, so both zeros hash to 0 here. equals still
        // treats them as unequal, and that is allowed, because unequal objects may share a hash.
        result = 31 * result + (distance != +0.0f ? Float.floatToIntBits(distance) : 0);
        // A null accuracy (never set on the Builder) hashes to 0.
        result = 31 * result + (accuracy != null ? accuracy.hashCode() : 0);
        return result;
    }

    /**
     * Unset fields keep Java defaults: accuracy null, numbers 0 and getCityCode false. Only
     * locationType starts at BAIDU. Each setter returns this for chaining, and every build call
     * makes a new instance from the current values.
     */
    public static class Builder {
        private LocationAccuracy accuracy;
        private float distance;
        private long interval;
        private int numUpdate;
        private LocationType locationType = LocationType.BAIDU;
        private int timeout;
        private boolean getCityCode;
        private int gecodingType;

        public Builder setAccuracy(LocationAccuracy accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder setGecodingType(int gecodingType) {
            this.gecodingType = gecodingType;
            return this;
        }

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public Builder setGetCityCode(boolean getCityCode) {
            this.getCityCode = getCityCode;
            return this;
        }

        public Builder setDistance(float distance) {
            this.distance = distance;
            return this;
        }

        public Builder setNumUpdate(int numUpdate) {
            this.numUpdate = numUpdate;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setLocationType(LocationType locationType) {
            this.locationType = locationType;
            return this;
        }


        public LocationParams build() {
            return new LocationParams(accuracy, interval, distance, numUpdate,locationType,timeout,getCityCode,gecodingType);
        }
    }
}
