/*
 * Holds the reply to an SMS code request: a success flag, a tips message and seconds as a string.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    验证码请求
 */
public class SmsCodeModel extends BaseModel {

    /**
     * success : true
     * tips : 发送短信验证码成功
     * seconds : 60
     */


    public boolean success;
    public String tips;
    /**
     * Text like the sample's 60; parse it before numeric use.
     */
    public String seconds;


    @Override
    public String toString() {
        return "SmsCodeModel{" +
                "success=" + success +
                ", tips='" + tips + '\'' +
                ", seconds='" + seconds + '\'' +
                '}';
    }
}
