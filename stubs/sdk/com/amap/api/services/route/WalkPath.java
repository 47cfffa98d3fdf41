// Stand-in for the AMap search SDK (com.amap.api.services): one walking path, its length in metres,
// its duration in seconds and its steps (the stand-in's paths are one straight step).
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class WalkPath {
    private final float distance;
    private final long duration;
    private final List<WalkStep> steps = new ArrayList<>();

    WalkPath(float distance, long duration) {
        this.distance = distance;
        this.duration = duration;
        this.steps.add(new WalkStep());
    }

    public List<WalkStep> getSteps() {
        return steps;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }
}
