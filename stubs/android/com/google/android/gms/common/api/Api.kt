// Stand-in for com.google.android.gms.common.api.Api (Play services base): names a service a GoogleApiClient is built for.
package com.google.android.gms.common.api

class Api internal constructor(val name: String)
