/*
 * Describes a car return area by id and name, with its range held as a list of LatLngModel points.
 */
package com.fendatix.base.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>
 * Description:    还车区域列表，model
 */
public class ReturnCarAreaModel extends BaseModel {


    /**
     * id : 55
     * name : 测试
     * range : [{"lat":32.075487,"lng":118.938741},{"lat":32.075359,"lng":118.928297},{"lat":32.0664,"lng":118.928084},{"lat":32.065468,"lng":118.940391}]
     */


    public int id;
    public String name;
    /**
     * Gson fills list from the JSON key range, so the field name may change without touching the
     * JSON, while this annotation value must keep matching the key.
     */
    @SerializedName("range")
    public List<LatLngModel> list;
    /**
     * Plain string coordinates, separate from the point list.
     */
    public String lng;
    public String lat;


    /**
     * Labels list as range and leaves lng and lat out.
     */
    @Override
    public String toString() {
        return "ReturnCarAreaModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", range=" + list +
                '}';
    }


}
