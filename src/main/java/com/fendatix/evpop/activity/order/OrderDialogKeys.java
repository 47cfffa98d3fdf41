/*
 * String constants for the order dialogs. One key names the extra that carries a dialog type, and
 * the other values are the type codes and option codes stored under it. The fields have no access
 * modifier, so only classes in this package can read them.
 */
package com.fendatix.evpop.activity.order;

/**
 * 订单弹出框对话框的标志键值
 */
public class OrderDialogKeys {

    /**
     * 订单弹出框类型
     */
    final static String DIALOG_TYPE_KEY = "dialogType";

    final static String DIALOG_TYPE_UNLOCK = "1";

    final static String DIALOG_TYPE_2 = "2";

    final static String DIALOG_TYPE_3 = "3";

    final static String DIALOG_TYPE_RETURN_CAR = "4";

    final static String DIALOG_TYPE_RETURN_AREA = "5";

    final static String DIALOG_TYPE_6 = "6";

    final static String DIALOG_TYPE_CANCEL_ORDER = "7";

    /**
     * Option codes reuse the same digit strings as the dialog types, so a value like "1" only has
     * meaning together with the key it was read from.
     */
    final static String OPTION_1 = "1";
    final static String OPTION_2 = "2";
    final static String OPTION_3 = "3";
    final static String OPTION_4 = "4";
    final static String OPTION_5 = "5";
    final static String OPTION_0 = "0";

    final static String DIALOG_TYPE_AUTO_CANCEL = "8";
}
