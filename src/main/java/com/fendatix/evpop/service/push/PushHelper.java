package com.fendatix.evpop.service.push;

/**
 * 推送辅助类
 *
 */

public class PushHelper {
}
