// Stand-in for the support library's MultiDex (android.support.multidex): on a JVM all classes are
// on one class path, so install has nothing to do (the served 1.0.3 throws under Robolectric, as it
// looks for the APK's secondary dex files).
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
