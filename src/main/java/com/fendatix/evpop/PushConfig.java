/*
 * Builds the Getui service permission name by appending this application's ID.
 */
package com.fendatix.evpop;

public final class PushConfig {

    public static final class PushPermission {
        public static final String GETUI_PERMISSION="getui.permission.GetuiService." + BuildConfig.APPLICATION_ID;
    }
}
