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
     * toString prints the token and mobile, so its output carries them wherever it is logged.
     */
    public String token;
    public String mobile;
    public String header;
    public String nickname;
    /**
     * Balance is text, e.g. 200.0.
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
