/*
 * Holds one result string from a payment request, plus BaseModel's time and _id.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    支付请求，model
 */
public class PayRequestModel extends BaseModel {


    public String result;

    @Override
    public String toString() {
        return "PayRequestModel{" +
                "result='" + result + '\'' +
                '}';
    }


}
