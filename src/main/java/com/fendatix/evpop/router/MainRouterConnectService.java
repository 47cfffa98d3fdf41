package com.fendatix.evpop.router;

import com.fendatix.corelib.router.LocalRouterConnectService;

/**
 * 路由表连接服务实现类
 *
 */

public class MainRouterConnectService extends LocalRouterConnectService {
}
