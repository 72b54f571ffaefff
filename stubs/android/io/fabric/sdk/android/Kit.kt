// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served here): the base type of the kits Fabric.with takes.
// Plain stand-in: it does nothing.
package io.fabric.sdk.android

abstract class Kit
