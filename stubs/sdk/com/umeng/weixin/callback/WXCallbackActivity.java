// Stand-in for the Umeng share SDK's WeChat callback activity (com.umeng.weixin.callback): the app
// only subclasses it. WeChat starts it with the share result; the SDK hands the result to the share
// in progress and closes the screen. The stand-in has no share in progress: it closes at once.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
