package com.fendatix.evpop;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博新浪响应界面（若使用微博分享,该Activity一定要声明在AndroidManifest.xml中）
 */
public class WBShareActivity extends WBShareCallBackActivity {}
