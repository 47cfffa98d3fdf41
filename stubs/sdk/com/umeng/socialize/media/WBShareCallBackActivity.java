// Stand-in for the Umeng share SDK's Sina Weibo callback activity (com.umeng.socialize.media): the
// app only subclasses it; the stand-in is a plain Activity.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
