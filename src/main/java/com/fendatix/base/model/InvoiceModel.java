/*
 * The server's reply to an invoice request, holding only its message text.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    发票申请返回，实体类
 */
public class InvoiceModel extends BaseModel {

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
