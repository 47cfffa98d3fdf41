/*
 * Joins two request parameters into one string and returns it as the data of a success result with
 * code 0.
 */
package com.fendatix.evpop.action;

import android.content.Context;
import android.text.TextUtils;

import com.fendatix.corelib.CoreAction;
import com.fendatix.corelib.CoreActionResult;

import java.util.HashMap;

public class AttachAction extends CoreAction {

    /**
     * Always synchronous, so LocalRouter runs it on a Looper thread, which is the main thread when
     * the request came over a binder.
     */
    @Override
    public boolean isAsync(Context context, HashMap<String, String> params) {
        return false;
    }

    @Override
    public CoreActionResult invoke(Context context, HashMap<String, String> params) {
        String text = "";
        // Same joining as SyncAction: key "1" then key "2", with empty values skipped.
        if (!TextUtils.isEmpty(params.get("1"))) {
            text += params.get("1");
        }

        if (!TextUtils.isEmpty(params.get("2"))) {
            text += params.get("2");
        }

        return new CoreActionResult.Builder()
                .code(0)
                .msg("success")
                .data(text)
                .object(null)
                .build();
    }
}
