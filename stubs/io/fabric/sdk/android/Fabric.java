// Stand-in for the crash-reporting SDK, which no registry here serves: keeps the kits it is given
// and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static List<Object> kits;

    public static void with(Context context, Object... kitsToStart) {
        kits = Arrays.asList(kitsToStart);
    }
}
