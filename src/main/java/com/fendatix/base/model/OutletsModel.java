/*
 * Describes one outlet with its id, name, address and texts, a lng and lat pair, a bounds string
 * and a count, every field held as a string.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    网点信息，实体类
 */
public class OutletsModel extends BaseModel {

    /**
     * id : 2
     * bounds : 32.082184,118.76661;32.044051,118.818888
     * lng : 118.779641
     * lat : 32.064068
     * count : 3
     */


    public String id;
    /**
     * The sample gives two comma pairs separated by a semicolon, so reading it means splitting on
     * ';', then on ',', then parsing each number.
     */
    public String bounds;
    public String address;
    public String name;
    public String lng;
    public String lat;
    /**
     * Text like the sample's 3; parse it before any arithmetic.
     */
    public String count;
    public String description;
    public String details;

    @Override
    public String toString() {
        return "OutletsModel{" +
                "id='" + id + '\'' +
                ", bounds='" + bounds + '\'' +
                ", address='" + address + '\'' +
                ", name='" + name + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", count='" + count + '\'' +
                ", description='" + description + '\'' +
                ", details='" + details + '\'' +
                '}';
    }


}
