// Stand-in for Crashlytics (Fabric era), a crash-report service that can't work here: reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
