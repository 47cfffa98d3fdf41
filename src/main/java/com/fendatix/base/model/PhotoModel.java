package com.fendatix.base.model;

import java.util.List;

/**
 * Not a BaseModel, so not Serializable.
 */
public class PhotoModel {

    /**
     * code : success
     * data : j54ia3cdp82s3pz
     * message : success
     * success : true
     * totalSize : 20
     */


    public String code;
    public String data;
    public String message;
    /**
     * state and success are separate flags; both read false when absent.
     */
    public boolean state;
    public boolean success;
    /**
     * totalSize is text, e.g. 20.
     */
    public String totalSize;
    public String url;
    public List<String> list;


    @Override
    public String toString() {
        return "PhotoModel{" +
                "code='" + code + '\'' +
                ", data='" + data + '\'' +
                ", list=" + list +
                ", message='" + message + '\'' +
                ", state=" + state +
                ", success=" + success +
                ", totalSize='" + totalSize + '\'' +
                ", url='" + url + '\'' +
                '}';
    }


}
