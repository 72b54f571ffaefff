/*
 * Unlike the data classes here, this is a plain class with eight mutable strings, so equality is
 * by reference.
 */
package com.norvazo.obvavik.Model

class PutApplyLeaveRequest( var soid:String,var secretkey:String,var said:String,var date:String,var leavetype_code:String
                              ,var leavetype_title:String,var leave_days:String,var leave_short_name:String)
