/*
 * Holds only a message string; it extends nothing, so it has no time, _id or serializability.
 */
package com.fendatix.base.model;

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
