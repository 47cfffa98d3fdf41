package com.fendatix.base.model;

/**
 * Every field is a String, including lat, lng and count, so callers must parse them before any
 * numeric use.
 */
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

    /**
     * Lists all nine fields in declaration order; null fields print as the word null.
     */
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
