// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.animation): a marker animation. It
// keeps its duration and interpolator; the stand-in map draws nothing, so it plays no frames.
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

public abstract class Animation {
    private long duration;
    private Interpolator interpolator;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
