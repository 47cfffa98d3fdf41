/*
 * Holds one point's fields, all as strings, including lat, lng and count, so callers must parse
 * any numbers themselves; toString lists every field in declaration order.
 */
package com.fendatix.base.model;

public class NetPointModel extends BaseModel {

    public String name;
    public String addres;
    public String details;
    public String description;
    public String lat;
    public String lng;
    public String bounds;
    public String count;
    public String id;

    @Override
    public String toString() {
        return "NetPointModel{" +
                "name='" + name + '\'' +
                ", addres='" + addres + '\'' +
                ", details='" + details + '\'' +
                ", description='" + description + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", bounds='" + bounds + '\'' +
                ", count='" + count + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
