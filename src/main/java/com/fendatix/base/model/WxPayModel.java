/*
 * Holds the parameters for a WeChat Pay request as text, with a getter for each field. When read
 * by Gson, the package key fills packageX through SerializedName; an absent key leaves its field
 * null, and the getters return values exactly as stored.
 */
package com.fendatix.base.model;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * Description:    微信支付参数，实体类（原样填入 PayReq）
 */
public class WxPayModel extends BaseModel {

    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    /**
     * JSON 键为 package（Java 关键字）
     */
    @SerializedName("package")
    public String packageX;
    public String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Lists every field, sign included, in declaration order.
     */
    @Override
    public String toString() {
        return "WxPayModel{" +
                "appid='" + appid + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", prepayid='" + prepayid + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", packageX='" + packageX + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
