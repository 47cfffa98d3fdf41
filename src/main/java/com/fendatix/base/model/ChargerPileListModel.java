package com.fendatix.base.model;

/**
 * <p>
 * Description:    充电桩列表model
 */
public class ChargerPileListModel extends BaseModel {


    /**
     * name : 理想南B站
     * longitude : 129.12
     * latitude : 34.22
     * distance : #
     * type : #
     * onLineType : #
     * elecFast : #
     * elecSlow : #
     */


    public String name;
    public String address;
    /**
     * Primitive doubles: a missing coordinate reads 0.0 rather than null, so it cannot be told
     * from a real zero.
     */
    public double longitude;
    public double latitude;
    public String distance;
    public String type;
    public String elecFast;
    public String elecSlow;
    /**
     * Reads 0 when absent, like the coordinates.
     */
    public int onLineType;



    @Override
    public String toString() {
        return "ChargerPileListModel{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", distance='" + distance + '\'' +
                ", type='" + type + '\'' +
                ", onLineType='" + onLineType + '\'' +
                ", elecFast='" + elecFast + '\'' +
                ", elecSlow='" + elecSlow + '\'' +
                '}';
    }
}
