/*
 * Holds a flat reply of success, code, message and a string data field; it extends nothing, so it
 * is not Serializable and has no time or _id.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    demo
 */
public class DemoModel {


    /**
     * success : true
     * code : success
     * message :
     * data : pl4u2h
     */


    public boolean success;
    public String code;
    public String message;
    public String data;

    @Override
    public String toString() {
        return "DemoModel{" +
                "success=" + success +
                ", code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
