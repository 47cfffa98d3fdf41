/*
 * Holds a reply whose data is typed as an OutletsModel, so one outlet's details arrive directly in
 * it, beside success, error and message.
 */
package com.fendatix.base.model;

public class DemoModel3 {

    /**
     * success : true
     * code : success
     * message : test
     */


    public boolean success;
    public String error;
    public String message;
    public OutletsModel data;

    @Override
    public String toString() {
        return "DemoModel3{" +
                "success=" + success +
                ", message='" + message + '\'' +
                ", error='" + error + '\'' +
                ", data=" + data +
                '}';
    }


}
