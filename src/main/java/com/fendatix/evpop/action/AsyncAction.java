/*
 * Implements a core action that declares itself asynchronous, waits three seconds, then joins the
 * non-empty values of params "1" and "2". It logs them and returns them as a success result with
 * code 0.
 */
package com.fendatix.evpop.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fendatix.corelib.CoreAction;
import com.fendatix.corelib.CoreActionResult;

import java.util.HashMap;

public class AsyncAction extends CoreAction {


    @Override
    public boolean isAsync(Context context, HashMap<String, String> params) {
        return true;
    }

    @Override
    public CoreActionResult invoke(Context context, HashMap<String, String> params) {
        try {
            // Blocks the calling thread for three seconds; an interrupt is only printed and the
            // action goes on.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Example: params {"1":"ab","2":"cd"} give "abcd"; a missing or empty key adds nothing, so
        // both missing give "".
        String text = "";
        if (!TextUtils.isEmpty(params.get("1"))) {
            text += params.get("1");
        }

        if (!TextUtils.isEmpty(params.get("2"))) {
            text += params.get("2");
        }


        Log.e("AsyncAction", text);

        return new CoreActionResult.Builder()
                .code(0)
                .msg("success")
                .data(text)
                .object(null)
                .build();
    }
}
