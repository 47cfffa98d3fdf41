package com.fendatix.base.model;

/**
 * Not a BaseModel: not Serializable, with no time or _id.
 */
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
    /**
     * Typed Object, so callers must cast; the sample shows null.
     */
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
