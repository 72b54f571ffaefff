// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics kit, not served here).
// Plain stand-in: it reports nothing anywhere.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
