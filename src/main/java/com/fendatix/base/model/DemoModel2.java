/*
 * Holds a reply whose data is an untyped Object, so callers must check its type and cast it; with
 * no BaseModel parent it has no time or _id.
 */
package com.fendatix.base.model;

public class DemoModel2 {


    /**
     * message : test
     * success : true
     * data : null
     * error : null
     */


    public boolean success;
    public String message;
    public String error;
    public Object data;

    @Override
    public String toString() {
        return "DemoModel2{" +
                "success=" + success +
                ", message='" + message + '\'' +
                ", error='" + error + '\'' +
                ", data=" + data +
                '}';
    }
}
