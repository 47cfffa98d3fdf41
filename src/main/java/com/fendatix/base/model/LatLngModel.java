/*
 * Holds one point as double lat and lng; ReturnCarAreaModel keeps a list of these as its range.
 */
package com.fendatix.base.model;

public class LatLngModel extends BaseModel {


    /**
     * lat : 32.075487
     * lng : 118.938741
     */


    public double lat;
    public double lng;


    @Override
    public String toString() {
        return "LatLngModel{" +
                "lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}
