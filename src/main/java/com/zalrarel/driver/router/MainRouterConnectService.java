/*
 * Adds no members, so all behaviour is inherited unchanged from LocalRouterConnectService.
 */
package com.zalrarel.driver.router;

import com.fendatix.corelib.router.LocalRouterConnectService;

public class MainRouterConnectService extends LocalRouterConnectService {
}
