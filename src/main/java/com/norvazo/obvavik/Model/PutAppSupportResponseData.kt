/*
 * Wraps a single integer CCID as the payload of PutAppSupportResponse.
 */
package com.norvazo.obvavik.Model

data class PutAppSupportResponseData(val CCID:Int)
