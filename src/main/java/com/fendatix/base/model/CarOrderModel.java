/*
 * Describes one car rental order: the car and its position, the member who pays, the pick-up and
 * return outlets, three order times each held in two text forms, the charges and the price rates,
 * payment, status, the company, mileage and duration. All fields are strings apart from the two
 * position doubles, and nothing in the class computes or checks any value, so every amount and
 * time is kept exactly as sent.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    租车订单实体类
 */
public class CarOrderModel extends BaseModel {

    /**
     * order_no : 201704269775837
     * car_model : Smart Fortwo
     * car_lng : 0.0
     * car_lat : 0.0
     * pay_member_name : 用户姓名
     * outlet_id : 8
     * outlet : 测试位置002
     * outlet_ret_id : 5
     * outlet_ret : 河西客站测试桩
     * start_time : 2017-04-26 21:06:27
     * ret_time : 0000-00-00 00:00:00
     * take_time : 0000-00-00 00:00:00
     * startTime : 2017年04月26日 21:06
     * retTime : 0000年00月00日 00:00
     * takeTime : 0000年00月00日 00:00
     * consume : 0.00
     * car_rent : 100.00
     * kilometers : 0.00
     * insurance : 50.00
     * totalMoney : 150.00
     * start : 2017-04-26 21:06:27
     * end : 2017-04-26 21:06:27
     * price_mile : 0.0
     * price_minute : 0.5
     * price_day : 100
     * price_night : 100
     * price_insurance : 50
     * order_statu : 0
     * car_img : 37.5,40.0
     * compay : 检测企业01
     * mileage : 0.00
     * duration : 0
     */


    public String order_no;
    public String car_no;
    public String car_model;
    /**
     * Doubles default to 0.0 when absent, which cannot be told apart from a real zero coordinate;
     * the sample itself sends 0.0 for both.
     */
    public double car_lng;
    public double car_lat;
    /**
     * Name of the paying member, kept as a plain string.
     */
    public String pay_member_name;
    /**
     * Pick-up outlet id, name and address; the outlet_ret fields below hold the return outlet the
     * same way.
     */
    public String outlet_id;
    public String outlet;
    public String outlet_addr;
    public String outlet_ret_id;
    public String outlet_ret;
    public String outlet_ret_addr;
    /**
     * start_time, ret_time and take_time hold one text form of each time and startTime, retTime
     * and takeTime a second form, as the sample shows; nothing here converts between them, so a
     * change to one form must also be made to the other.
     */
    public String start_time;
    public String ret_time;
    public String take_time;
    public String startTime;
    public String retTime;
    public String takeTime;
    /**
     * Charges kept as text; nothing here adds rent, kilo and insurance into total, and in the
     * sample 100.00 rent plus 50.00 insurance matches a 150.00 total only because the sender made
     * it so.
     */
    public String consume;
    public String rent;
    public String kilo;
    public String insurance;
    public String total;
    public String start;
    public String end;
    /**
     * Rate fields kept as text in the same camelCase form CarModel uses; parse each before
     * multiplying by mileage or duration.
     */
    public String priceMile;
    public String priceMinute;
    public String priceDay;
    public String priceNight;
    public String priceInsurance;
    public String payment;
    /**
     * Order status as a string, so compare it with equals, not ==.
     */
    public String status;
    public String car_img;
    public String compay;
    /**
     * mileage and duration are strings too, like the sample's 0.00 and 0.
     */
    public String mileage;
    public String duration;

    /**
     * Prints every field in declaration order, numbers unquoted and strings quoted.
     */
    @Override
    public String toString() {
        return "CarOrderModel{" +
                "order_no='" + order_no + '\'' +
                ", car_no='" + car_no + '\'' +
                ", car_model='" + car_model + '\'' +
                ", car_lng=" + car_lng +
                ", car_lat=" + car_lat +
                ", pay_member_name='" + pay_member_name + '\'' +
                ", outlet_id='" + outlet_id + '\'' +
                ", outlet='" + outlet + '\'' +
                ", outlet_addr='" + outlet_addr + '\'' +
                ", outlet_ret_id='" + outlet_ret_id + '\'' +
                ", outlet_ret='" + outlet_ret + '\'' +
                ", outlet_ret_addr='" + outlet_ret_addr + '\'' +
                ", start_time='" + start_time + '\'' +
                ", ret_time='" + ret_time + '\'' +
                ", take_time='" + take_time + '\'' +
                ", startTime='" + startTime + '\'' +
                ", retTime='" + retTime + '\'' +
                ", takeTime='" + takeTime + '\'' +
                ", consume='" + consume + '\'' +
                ", rent='" + rent + '\'' +
                ", kilo='" + kilo + '\'' +
                ", insurance='" + insurance + '\'' +
                ", total='" + total + '\'' +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", priceMile='" + priceMile + '\'' +
                ", priceMinute='" + priceMinute + '\'' +
                ", priceDay='" + priceDay + '\'' +
                ", priceNight='" + priceNight + '\'' +
                ", priceInsurance='" + priceInsurance + '\'' +
                ", payment='" + payment + '\'' +
                ", status='" + status + '\'' +
                ", car_img='" + car_img + '\'' +
                ", compay='" + compay + '\'' +
                ", mileage='" + mileage + '\'' +
                ", duration='" + duration + '\'' +
                '}';
    }
}
