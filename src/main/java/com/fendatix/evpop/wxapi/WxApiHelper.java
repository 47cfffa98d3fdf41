package com.fendatix.evpop.wxapi;

/**
 * 微信支付相关
 */

public class WxApiHelper {
}
