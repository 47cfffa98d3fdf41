package com.fendatix.base.model;

/**
 * <p>
 * Description:    支付请求，model
 */
public class PayRequestModel extends BaseModel {


    /**
     * The whole reply is one String; any structure inside it is left to the caller.
     */
    public String result;

    @Override
    public String toString() {
        return "PayRequestModel{" +
                "result='" + result + '\'' +
                '}';
    }


}
