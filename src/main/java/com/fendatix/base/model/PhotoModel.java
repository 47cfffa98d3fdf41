/*
 * Holds a photo reply with code, message and data strings, state and success flags, a totalSize, a
 * url and a list of strings; it does not extend BaseModel.
 */
package com.fendatix.base.model;

import java.util.List;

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
     * state and success are separate booleans, each false unless set.
     */
    public boolean state;
    public boolean success;
    /**
     * Text like the sample's 20; parse it before numeric use.
     */
    public String totalSize;
    public String url;
    /**
     * Null, not empty, when the reply has no list.
     */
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
