/*
 * Holds an order bill's charges and total with its duration, mileage and three times, all as
 * strings. Nothing here adds the charges into total; in the sample 100 rent plus 0.00 kilo and
 * 50.00 insurance matches 150.00 only because it was sent that way.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    账单model
 */
public class OrderBillingModel extends BaseModel {


    /**
     * rent : 100
     * kilo : 0.00
     * insurance : 50.00
     * duration : 0
     * total : 150.00
     * end : 2017-05-08 20:33:15
     * start_time : 2017-05-08 20:30:29
     * take_time : 2017-05-09 00:00:00
     * mileage : 0.00
     */


    public String rent;
    public String kilo;
    public String insurance;
    public String duration;
    public String total;
    public String end;
    public String start_time;
    public String take_time;
    /**
     * Like every field here, mileage is text; parse it before arithmetic.
     */
    public String mileage;


    @Override
    public String toString() {
        return "OrderBillingModel{" +
                "rent='" + rent + '\'' +
                ", kilo='" + kilo + '\'' +
                ", insurance='" + insurance + '\'' +
                ", duration='" + duration + '\'' +
                ", total='" + total + '\'' +
                ", end='" + end + '\'' +
                ", start_time='" + start_time + '\'' +
                ", take_time='" + take_time + '\'' +
                ", mileage='" + mileage + '\'' +
                '}';
    }
}
