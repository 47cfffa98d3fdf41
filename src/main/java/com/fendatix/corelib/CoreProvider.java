/*
 * Maps action names to CoreAction instances for one provider. A duplicate name keeps the last
 * registration, and an unknown name makes findAction return null.
 */
package com.fendatix.corelib;

import java.util.HashMap;

/**
 * A named group of actions in one process. Subclasses register their actions in
 * {@link #registerActions()}, which the constructor calls; lookups use the exact registered names.
 */
public abstract class CoreProvider {
    private final HashMap<String, CoreAction> actions = new HashMap<>();

    public CoreProvider() {
        // Runs before the subclass's field initializers, so registerActions cannot rely on fields
        // the subclass assigns in their declarations or in its constructor.
        registerActions();
    }

    protected abstract void registerActions();

    protected void registerAction(String name, CoreAction action) {
        actions.put(name, action);
    }

    public CoreAction findAction(String name) {
        return actions.get(name);
    }
}
