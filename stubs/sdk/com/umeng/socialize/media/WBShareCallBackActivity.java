// Stand-in for the Umeng share SDK's Sina Weibo callback activity (com.umeng.socialize.media): the
// app only subclasses it. Weibo starts it with the share result; the SDK hands the result to the
// share in progress and closes the screen. The stand-in has no share in progress: it closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
