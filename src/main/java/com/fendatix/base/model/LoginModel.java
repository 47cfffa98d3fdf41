/*
 * Carries the login reply, covering the csmId and token and the user's mobile, header, nickname
 * and balance, all as strings, beside BaseModel's time and _id.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    登录
 */
public class LoginModel extends BaseModel {


    /**
     * csmId : 10789
     * token : 12345
     * nickname : ccc
     * balance : 200.0
     */


    public String csmId;
    /**
     * Kept as sent; nothing here checks or refreshes it.
     */
    public String token;
    public String mobile;
    public String header;
    public String nickname;
    /**
     * Text like the sample's 200.0, so parse it before comparing or adding.
     */
    public String balance;

    @Override
    public String toString() {
        return "LoginModel{" +
                "csmId='" + csmId + '\'' +
                ", token='" + token + '\'' +
                ", mobile='" + mobile + '\'' +
                ", header='" + header + '\'' +
                ", nickname='" + nickname + '\'' +
                ", balance='" + balance + '\'' +
                '}';
    }


}
