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
    /**
     * Money as text with two decimals, e.g. 888.00; parse with decimal arithmetic.
     */
    public String money;
    public String title;
    public String address;
    public String person;
    public String phone;
    /**
     * Status is text, e.g. 0; compare it as a String, not an int.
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
