/*
 * Holds order status codes as strings together with their display texts, and maps a code to its
 * text. getOrderStatusText covers orders, and getInvoiceStatusText covers invoices with its own
 * set of codes.
 */
package com.fendatix.evpop.app;

public class OrderStatus {

    /**
     * 待取车状态
     */
    public final static String STATUS_CODE_AWAIT_PICKUP = "0";
    /**
     * 已取车状态
     */
    public final static String STATUS_CODE_PICKED_UP = "1";
    /**
     * 已还车状态
     */
    public final static String STATUS_CODE_RETURNED = "2";
    /**
     * 已取消状态
     */
    public final static String STATUS_CODE_CANCELLED = "3";
    /**
     * 已完成状态
     */
    public final static String STATUS_CODE_COMPLETED = "4";
    /**
     * 待处理状态
     */
    public final static String STATUS_CODE_PENDING = "5";
    /**
     * 已作废状态
     */
    public final static String STATUS_CODE_VOIDED = "6";

    /**
     * 订单状态文字
     */
    public final static String STATUS_AWAIT_PICKUP = "待取车";
    public final static String STATUS_PICKED_UP = "已取车";
    public final static String STATUS_RETURNED = "已还车";
    public final static String STATUS_CANCELLED = "已取消";
    public final static String STATUS_COMPLETED = "已完成";
    public final static String STATUS_PENDING = "待处理";
    public final static String STATUS_VOIDED = "已作废";

    public final static short SHORT_ZERO = 0;
    public final static short SHORT_ONE = 1;
    public final static short SHORT_TWO = 2;

    public static String getOrderStatusText(String orderStatusEnum) {

        // A switch on a String throws NullPointerException for a null code; any unknown code
        // returns the empty string.
        switch (orderStatusEnum) {
            case STATUS_CODE_AWAIT_PICKUP:
                //待取车状态
                return STATUS_AWAIT_PICKUP;
            case STATUS_CODE_PICKED_UP:

                return STATUS_PICKED_UP;
            case STATUS_CODE_RETURNED:

                return STATUS_RETURNED;
            case STATUS_CODE_CANCELLED:

                return STATUS_CANCELLED;

            case STATUS_CODE_VOIDED:

                return STATUS_VOIDED;
            case STATUS_CODE_COMPLETED:

                return STATUS_COMPLETED;
            case STATUS_CODE_PENDING:

                return STATUS_PENDING;

            default:
                return "";
        }
    }

    public static String getInvoiceStatusText(String invoiceStatus) {
        // Unknown invoice codes keep the "--" default. Invoice codes "0" to "4" share the order
        // codes' strings but mean other states: "2" here is 已开发票, while for orders it is
        // STATUS_RETURNED. A null status throws here too.
        String msg = "--";
        switch (invoiceStatus) {
            case "0":
                msg = "待审核";
                break;
            case "1":
                msg = "已审核待开票";
                break;
            case "2":
                msg = "已开发票";
                break;
            case "3":
                msg = "审核未通过";
                break;
            case "4":
                msg = "取消";
                break;
        }
        return msg;
    }
}
