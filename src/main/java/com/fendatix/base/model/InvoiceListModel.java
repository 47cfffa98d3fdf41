/*
 * Describes one invoice list entry with an id, the amount, a title, delivery contact details and a
 * status, all held as strings, so money must be parsed before any sum.
 */
package com.fendatix.base.model;

public class InvoiceListModel extends BaseModel {
    /**
     * id: "1",
     money: "888.00",
     title: "测试发票",
     address: "测试",
     person: "测试",
     phone: "测试",
     status: "0"
     */
    public String id;
    public String money;
    public String title;
    public String address;
    public String person;
    public String phone;
    /**
     * Text like the sample's 0, so compare it with equals, not ==.
     */
    public String status;

    @Override
    public String toString() {
        return "InvoiveListModel{" +
                "id='" + id + '\'' +
                ", money='" + money + '\'' +
                ", title='" + title + '\'' +
                ", address='" + address + '\'' +
                ", person='" + person + '\'' +
                ", phone='" + phone + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
