/*
 * Maps order and payment status codes to their display text; the order codes are handed to
 * OrderStatus, while the payment codes are switched on here.
 */
package com.fendatix.base.support.helper;

import com.fendatix.evpop.app.OrderStatus;

/**
 * 订单状态、支付状态的显示文字
 */
public class OrderStatusHelper {

    /**
     * 支付状态
     */
    private final static String PAYMENT_UNPAID = "0";
    private final static String PAYMENT_PAYING = "1";
    private final static String PAYMENT_PAID = "2";

    private OrderStatusHelper() {
    }

    /**
     * 订单状态文字（待取车、已取车、已还车、已取消、已完成、待处理、已作废），null 或未知状态返回 ""
     */
    public static String getTextByOrderStatus(String status) {
        // Null is stopped here so it never reaches OrderStatus.
        if (status == null) {
            return "";
        }
        return OrderStatus.getOrderStatusText(status);
    }

    /**
     * 支付状态文字：0 未支付，1 支付中，2 已支付；null 或未知状态返回 ""
     */
    public static String getTextByPayment(String payment) {
        // A switch on a null String throws NullPointerException, so null must return before the
        // switch.
        if (payment == null) {
            return "";
        }
        // String cases compare with equals, so "2" gives its text, but " 2" or "02" falls to
        // default.
        switch (payment) {
            case PAYMENT_UNPAID:
                return "未支付";
            case PAYMENT_PAYING:
                return "支付中";
            case PAYMENT_PAID:
                return "已支付";
            default:
                return "";
        }
    }
}
