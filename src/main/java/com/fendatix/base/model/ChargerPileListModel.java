/*
 * Describes one charging pile site for a list view: name and address, double coordinates, distance
 * and type text, fast and slow charge strings and an int onLineType.
 */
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
     * Doubles are 0.0 when absent, which cannot be told apart from a real zero coordinate.
     */
    public double longitude;
    public double latitude;
    public String distance;
    public String type;
    public String elecFast;
    public String elecSlow;
    /**
     * An int, so an absent value reads as 0.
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
