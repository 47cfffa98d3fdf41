/*
 * Holds one billing entry as the strings add_time, type and amout; none are parsed here, so code
 * that compares or adds amounts must convert the text itself.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    账单返回详细类
 */
public class BillingDetailModel extends BaseModel {

    /**
     * add_time : 2017-08-03 18:30:49
     * type : 支付宝
     * amout : 0.10
     */

    public String add_time;
    public String type;
    public String amout;



    @Override
    public String toString() {
        return "BillingDetailModel{" +
                "add_tiem='" + add_time + '\'' +
                ", type='" + type + '\'' +
                ", amout='" + amout + '\'' +
                '}';
    }
}
