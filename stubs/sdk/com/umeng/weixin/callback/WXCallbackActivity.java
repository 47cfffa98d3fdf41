// Stand-in for the Umeng share SDK's WeChat callback activity (com.umeng.weixin.callback): the app
// only subclasses it; the stand-in is a plain Activity.
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
