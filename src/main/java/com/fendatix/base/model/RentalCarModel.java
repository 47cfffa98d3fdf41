/*
 * Describes one car in the rental list: mostly text fields for its picture, name, plate and
 * labels, two double prices, an int rentType and double getLon and getLat coordinates with a
 * getAddress string.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    租房列表车辆
 */
public class RentalCarModel extends BaseModel {
    /**
     * id : 707908
     * picture : #
     * name : 千里马
     * limit : 2157186631
     * atOrMt : #
     * monthPrice : 5000.0
     * hoursPrice : 200.0
     * mask : #
     * currentLife : 0.24
     * distance : 9.62
     * rentType : 3
     * getLon : 118.90179
     * getLat : 32.075487
     */


    public int id;
    public String picture;
    public String name;
    public String carNo;
    /**
     * Kept as a string, and the sample value 2157186631 exceeds the int maximum of 2147483647, so
     * it would overflow an int parse.
     */
    public String limit;
    public String atOrMt;
    /**
     * Prices are doubles, so money arithmetic on them carries binary rounding: 0.1 + 0.2 yields
     * 0.30000000000000004.
     */
    public double monthPrice;
    public double hoursPrice;
    public String mask;
    public String currentLife;
    public String distance;
    /**
     * An int that is 0 when absent; the sample sends 3.
     */
    public int rentType;
    /**
     * Coordinates as doubles, 0.0 when absent.
     */
    public double getLon;
    public double getLat;
    public String getAddress;

    /**
     * Lists the fields in an order different from their declaration.
     */
    @Override
    public String toString() {
        return "RentalCarModel{" +
                "limit='" + limit + '\'' +
                ", atOrMt='" + atOrMt + '\'' +
                ", mask='" + mask + '\'' +
                ", monthPrice=" + monthPrice +
                ", getLat=" + getLat +
                ", rentType=" + rentType +
                ", picture='" + picture + '\'' +
                ", id=" + id +
                ", hoursPrice=" + hoursPrice +
                ", distance='" + distance + '\'' +
                ", carNo='" + carNo + '\'' +
                ", name='" + name + '\'' +
                ", currentLife='" + currentLife + '\'' +
                ", getLon=" + getLon +
                ", getAddress='" + getAddress + '\'' +
                '}';
    }
}
