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

    /**
     * isFirstLogin reads false when absent, the same as a returned false.
     */
    @Override
    public String toString() {
        return "LoginMsgModel{" +
                "isFirstLogin=" + isFirstLogin +
                '}';
    }
}
