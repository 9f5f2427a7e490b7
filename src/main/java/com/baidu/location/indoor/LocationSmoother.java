/*
 * Smooths a stream of BDLocation fixes. On each tick of a repeating Handler task, the smoothed
 * point moves part of the way toward the latest fix. updateLocation stores the newest fix.
 * SmoothTask calls filterPosition with the smoothed point, adds the returned step, and passes the
 * listener a copy of the latest BDLocation carrying the smoothed coordinates. start begins the
 * ticks; stop cancels them and calls reset, which clears all filter state so the next fix starts
 * from scratch.
 */
package com.baidu.location.indoor;

import android.os.Handler;

import com.baidu.location.BDLocation;

public class LocationSmoother {
    BDLocation location;
    OnLocationListener listener;
    private boolean running;

    /**
     * Minimum gap in milliseconds between two listener callbacks, measured from lastUpdateTime.
     */
    long updateIntervalMs = 450;
    private Vector2d currentPos = null;
    Vector2d smoothedPos = null;
    private Vector2d prevPos = new Vector2d();
    private Vector2d trend = new Vector2d();
    private Vector2d lastPos = new Vector2d();
    private Vector2d velocity = new Vector2d();
    long lastUpdateTime = -1;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs this object, and
     * every tick runs on that thread.
     */
    Handler handler = new Handler();
    Runnable smoothTask = new SmoothTask(this) ;

    class Vector2d {
        public double lat;
        public double lng;

        public Vector2d() {
            this.lat = 0.0d;
            this.lng = 0.0d;
        }

        public Vector2d(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public Vector2d(Vector2d vector2d) {
            this.lat = vector2d.lat;
            this.lng = vector2d.lng;
        }

        public Vector2d scale(double val) {
            return new Vector2d(this.lat * val, this.lng * val);
        }

        public Vector2d subtract(Vector2d vector2d) {
            return new Vector2d(this.lat - vector2d.lat, this.lng - vector2d.lng);
        }

        public Vector2d add(Vector2d vector2d) {
            return new Vector2d(this.lat + vector2d.lat, this.lng + vector2d.lng);
        }

        /**
         * True only when both components are non-zero and below val. An exactly zero step
         * therefore never counts as small.
         */
        public boolean withinThreshold(double val) {
            double fabs = Math.abs(this.lat);
            double fabs2 = Math.abs(this.lng);
            return fabs > 0.0d && fabs < val && fabs2 > 0.0d && fabs2 < val;
        }
    }

    public interface OnLocationListener {
        void onLocation(BDLocation bDLocation);
    }

    // Correction step from the offset, its running sum and its change since the previous step
    Vector2d filterPosition(Vector2d cur) {
        Vector2d vector2d = null;
        if (!(this.currentPos == null || cur == null)) {
            // velocity is the running sum of measured-minus-smoothed offsets across ticks, so a
            // steady offset keeps growing this term.
            this.velocity = this.velocity.add(this.currentPos.subtract(cur));
            // Taken before lastPos is overwritten, so it is the change between the two previous
            // offsets, not the current one.
            Vector2d subtract = this.lastPos.subtract(this.prevPos);
            this.prevPos = new Vector2d(this.lastPos);
            this.lastPos = new Vector2d(this.currentPos.subtract(cur));
            // Example: an offset of 1e-4 in lat on the first tick gives a velocity of 1e-4 and a
            // zero change term, so the lat step is 0.2*1e-4 + 0.01*1e-4 = 2.1e-5.
            vector2d = this.currentPos.subtract(cur).scale(0.2d).add(this.velocity.scale(0.01d)).add(subtract.scale(-0.02d));
        }
        return vector2d;
    }

    public void start(OnLocationListener listener) {
        if (!this.running) {
            this.listener = listener;
            this.running = true;
            this.handler.post(this.smoothTask);
        }
    }

    public void stop() {
        if (this.running) {
            this.running = false;
            this.handler.removeCallbacks(this.smoothTask);
            reset();
        }
    }

    public void setUpdateInterval(long time) {
        this.updateIntervalMs = time;
    }

    public synchronized void updateLocation(BDLocation location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        this.location = location;
        this.currentPos = new Vector2d(lat, lng);
        // Only the first fix after creation or reset seeds the smoothed point; later fixes just
        // move the target it is pulled toward.
        if (this.smoothedPos == null) {
            this.smoothedPos = new Vector2d(lat, lng);
        }
    }

    public void reset() {
        this.lastUpdateTime = -1;
        this.smoothedPos = null;
        this.currentPos = null;
        this.prevPos = new Vector2d();
        this.trend = new Vector2d();
        this.lastPos = new Vector2d();
        this.velocity = new Vector2d();
    }

    public boolean isRunning() {
        return this.running;
    }
}
