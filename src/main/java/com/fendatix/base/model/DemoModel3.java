package com.fendatix.base.model;

/**
 * Not a BaseModel, so it is not Serializable.
 */
public class DemoModel3 {

    /**
     * success : true
     * code : success
     * message : test
     */


    public boolean success;
    public String error;
    public String message;
    /**
     * Payload typed as OutletsModel, unlike the Object in DemoModel2.
     */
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
