/*
 * Names a city by a long id and gives one lon and lat string pair; toString prints all four
 * fields.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    城市，model
 */
public class CityModel extends BaseModel {

    /**
     * id : 433
     * city : 南京
     * lon : 118.762899
     * lat : 32.059197
     */


    public long id;
    public String city;
    /**
     * Coordinates stay text here, unlike the doubles in LatLngModel; parse them before use.
     */
    public String lon;
    public String lat;



    @Override
    public String toString() {
        return "CityModel{" +
                "id=" + id +
                ", city='" + city + '\'' +
                ", lon='" + lon + '\'' +
                ", lat='" + lat + '\'' +
                '}';
    }


}
