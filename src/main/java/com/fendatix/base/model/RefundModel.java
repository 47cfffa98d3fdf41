/*
 * Holds refund details as strings for last order time, last order date and refund day, plus a flag
 * for whether bank info is needed; toString prints all four.
 */
package com.fendatix.base.model;

public class RefundModel extends BaseModel {

    public String lastOrderTime;
    public String lastOrderDate;
    public String refundDay;
    public boolean needBankInfo;

    @Override
    public String toString() {
        return "RefundModel{" +
                "lastOrderTime='" + lastOrderTime + '\'' +
                ", lastOrderDate='" + lastOrderDate + '\'' +
                ", refundDay='" + refundDay + '\'' +
                ", needBankInfo=" + needBankInfo +
                '}';
    }
}
