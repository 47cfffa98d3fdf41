/*
 * Holds a user's profile, balances, deposit figures and identity documents. All fields but the
 * refunding flag are strings, so numbers arrive as text and nothing here parses, compares or
 * totals them.
 */
package com.fendatix.base.model;

public class UserModel extends BaseModel {


    /**
     * type : 1
     * remain : 1126.19
     * coupon : 0
     * integral : 00
     * msgCount : 0
     * certify :
     * invioceMoney : 0
     * refunding : false
     * margin : 1000
     * margin_system : 0
     * margin_need : 2000
     */


    public String header_img;
    public String mobile;
    public String type;
    public String invite_code;
    /**
     * Balance-style values stay text; the sample's 00 for integral shows leading zeros pass
     * through unchanged, so parse before numeric checks.
     */
    public String remain;
    public String coupon;
    public String integral;
    public String msgCount;
    public String certify;
    public String invioceMoney;
    public String tel;
    /**
     * The only boolean here; false when absent.
     */
    public boolean refunding;
    /**
     * Three separate deposit strings that nothing here relates; comparing margin with margin_need
     * needs both parsed, since as text the sample's 1000 and 2000 happen to order correctly but
     * 900 sorts after 2000.
     */
    public String margin;
    public String margin_system;
    public String margin_need;
    /**
     * Name, certificate number and three image references, kept as text and all printed by
     * toString.
     */
    public String realname;
    public String certifyNo;
    public String certifyImg;
    public String holdImg;
    public String driverImg;

    @Override
    public String toString() {
        return "UserModel{" +
                "header_img='" + header_img + '\'' +
                ", mobile='" + mobile + '\'' +
                ", type='" + type + '\'' +
                ", invite_code='" + invite_code + '\'' +
                ", remain='" + remain + '\'' +
                ", coupon='" + coupon + '\'' +
                ", integral='" + integral + '\'' +
                ", msgCount='" + msgCount + '\'' +
                ", certify='" + certify + '\'' +
                ", invioceMoney='" + invioceMoney + '\'' +
                ", tel='" + tel + '\'' +
                ", refunding=" + refunding +
                ", margin='" + margin + '\'' +
                ", margin_system='" + margin_system + '\'' +
                ", margin_need='" + margin_need + '\'' +
                ", realname='" + realname + '\'' +
                ", certifyNo='" + certifyNo + '\'' +
                ", certifyImg='" + certifyImg + '\'' +
                ", holdImg='" + holdImg + '\'' +
                ", driverImg='" + driverImg + '\'' +
                '}';
    }
}
