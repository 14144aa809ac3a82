// Stand-in for io.fabric.sdk.android:fabric (not served): starts the crash-report kits, no-op here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
