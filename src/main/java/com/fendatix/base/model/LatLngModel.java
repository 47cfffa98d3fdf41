package com.fendatix.base.model;

public class LatLngModel extends BaseModel {


    /**
     * lat : 32.075487
     * lng : 118.938741
     */


    public double lat;
    /**
     * Kept apart from lat; in the sample lat is about 32 and lng about 118.
     */
    public double lng;


    @Override
    public String toString() {
        return "LatLngModel{" +
                "lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}
