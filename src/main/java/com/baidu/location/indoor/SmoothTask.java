/*
 * Runnable that performs one smoothing tick for its LocationSmoother. It reposts itself 450 ms
 * later on the owner's Handler until stop removes it.
 */
package com.baidu.location.indoor;

import com.baidu.location.BDLocation;

class SmoothTask implements Runnable {
    final LocationSmoother owner;

    SmoothTask(LocationSmoother owner) {
        this.owner = owner;
    }

    public void run() {
        LocationSmoother.Vector2d filterPosition = this.owner.filterPosition(this.owner.smoothedPos);
        // A null step means no fix has arrived yet. Without a listener nothing is applied either,
        // but the task still reschedules below.
        if (!(filterPosition == null || this.owner.listener == null)) {
            this.owner.smoothedPos = this.owner.smoothedPos.add(filterPosition);
            long currentTimeMillis = System.currentTimeMillis();
            // Emits unless the step is tiny in both axes, and only once more than updateIntervalMs
            // has passed since the last emission.
            if (!filterPosition.withinThreshold(2.0E-6d) && currentTimeMillis - this.owner.lastUpdateTime > this.owner.updateIntervalMs) {
                BDLocation bDLocation = new BDLocation(this.owner.location);
                bDLocation.setLatitude(this.owner.smoothedPos.lat);
                bDLocation.setLongitude(this.owner.smoothedPos.lng);
                this.owner.listener.onLocation(bDLocation);
                this.owner.lastUpdateTime = currentTimeMillis;
            }
        }
        this.owner.handler.postDelayed(this.owner.smoothTask, 450);
    }
}
