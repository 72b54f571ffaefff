// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served here).
// Plain stand-in: there is no Fabric backend, so with() only keeps the kits it is given and does nothing else.
package io.fabric.sdk.android

import android.content.Context

class Fabric private constructor(val kits: List<Kit>) {
    companion object {
        @JvmStatic
        fun with(context: Context, vararg kits: Kit): Fabric = Fabric(kits.toList())
    }
}
