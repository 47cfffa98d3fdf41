/*
 * Registers a SyncAction, an AsyncAction and an AttachAction under the keys "sync", "async" and
 * "attach" when the CoreProvider base asks for actions.
 */
package com.fendatix.evpop.provider;

import com.fendatix.corelib.CoreProvider;
import com.fendatix.evpop.action.AsyncAction;
import com.fendatix.evpop.action.AttachAction;
import com.fendatix.evpop.action.SyncAction;

public class EvpopProvider extends CoreProvider {
    @Override
    protected void registerActions() {
        registerAction("sync", new SyncAction());
        registerAction("async", new AsyncAction());
        registerAction("attach", new AttachAction());
    }
}
