/*
 * One-property mutable class used as the data payload of SoreadmsgResponse.
 */
package com.norvazo.obvavik.Model

class SoreadmsgResponsedata(var UPDATED: String)
