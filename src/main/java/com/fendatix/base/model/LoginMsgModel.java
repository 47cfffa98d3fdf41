/*
 * Holds a single isFirstLogin flag; a missing value leaves it false, the Java default.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    登录，MSG
 */
public class LoginMsgModel extends BaseModel {


    /**
     * isFirstLogin : false
     */


    public boolean isFirstLogin;

    @Override
    public String toString() {
        return "LoginMsgModel{" +
                "isFirstLogin=" + isFirstLogin +
                '}';
    }
}
