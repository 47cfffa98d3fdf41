/*
 * Describes one rentable car: its identity and model, the outlet it stands at with that outlet's
 * coordinates, color and endurance, a group of price fields, an image and a URL. Every field
 * except id is a String, so coordinates and prices arrive as text and must be parsed before
 * arithmetic or map use.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    车辆信息，实体类
 */
public class CarModel extends BaseModel {

    /**
     * id : 11
     * model : mini
     * modelName : Smart Fortwo
     * outlets : 16
     * outlet_name : 西站
     * outlet_lon : 118.781597
     * outlet_lat : 31.967463
     * color : 白绿
     * endurance : 30km
     * price_minute : 0.8
     * price_day : 100
     * price_night : 100
     * price_insurance : 50
     * price_mile : 0.0
     * car_model_url : #
     */


    public long id;
    public String carNo;
    public String model;
    public String modelName;
    public String outlets;
    public String outletName;
    /**
     * Outlet coordinates are kept as strings; Double.parseDouble throws on null or non-numeric
     * text, so check before converting.
     */
    public String outletLon;
    public String outletLat;
    public String color;
    public String endurance;
    /**
     * The five price fields are text like the sample's 0.8 and 100; unset ones stay null and print
     * as null.
     */
    public String priceMinute;
    public String priceDay;
    public String priceNight;
    public String priceInsurance;
    public String priceMile;
    /**
     * Image reference kept as text; nothing here checks or loads it.
     */
    public String carImage;
    public String url;

    @Override
    public String toString() {
        return "CarModel{" +
                "id=" + id +
                ", carNo='" + carNo + '\'' +
                ", model='" + model + '\'' +
                ", modelName='" + modelName + '\'' +
                ", outlets='" + outlets + '\'' +
                ", outletName='" + outletName + '\'' +
                ", outletLon='" + outletLon + '\'' +
                ", outletLat='" + outletLat + '\'' +
                ", color='" + color + '\'' +
                ", endurance='" + endurance + '\'' +
                ", priceMinute='" + priceMinute + '\'' +
                ", priceDay='" + priceDay + '\'' +
                ", priceNight='" + priceNight + '\'' +
                ", priceInsurance='" + priceInsurance + '\'' +
                ", priceMile='" + priceMile + '\'' +
                ", car_image='" + carImage + '\'' +
                ", url='" + url + '\'' +
                '}';
    }


}
