/*
 * super.onCreate runs before the provider is registered, and every onCreate registers a new
 * EvpopProvider under the same key.
 */
package com.fendatix.evpop.app;

import com.fendatix.corelib.CoreApplicationLogic;
import com.fendatix.corelib.router.LocalRouter;
import com.fendatix.evpop.provider.EvpopProvider;

/**
 * Logic of the router process (registered by App for "com.fendatix.zcp2p"): it makes the app's
 * provider reachable through the routers, under the name "evpop".
 */
public class AppLogic extends CoreApplicationLogic {

    @Override
    public void onCreate() {
        super.onCreate();
        LocalRouter.registerProvider("evpop", new EvpopProvider());
    }
}
