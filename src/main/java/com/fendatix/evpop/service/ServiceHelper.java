package com.fendatix.evpop.service;

/**
 * 服务助手类
 */
public class ServiceHelper {
}
