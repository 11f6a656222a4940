// Stand-in for the crash-reporting SDK's native kit, which no registry here serves: does nothing.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
