package com.fendatix.base.model;

/**
 * Extends nothing, so it has no time or _id and is not Serializable.
 */
public class NormalResponseModel{




    /**
     * message : 发票请求成功
     */


    public String message;

    @Override
    public String toString() {
        return "InvoiceModel{" +
                "message='" + message + '\'' +
                '}';
    }


}
