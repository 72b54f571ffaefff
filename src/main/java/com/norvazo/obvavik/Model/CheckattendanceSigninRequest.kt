/*
 * Carries the three string fields of an attendance sign-in request.
 */
package com.norvazo.obvavik.Model

class CheckattendanceSigninRequest(var soid : String, var secretkey : String, var said : String)
