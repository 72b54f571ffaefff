package com.norvazo.obvavik.api

import android.util.Log

// Returns true when the number does not consist of exactly ten digits
fun validateNumber(number:String): Boolean {
    // Non-digits are stripped first, so "98-76 543 210" counts as ten digits.
    val phone = number.replace("[^\\d]".toRegex(), "")
    Log.i("tag",phone.length.toString())
    return (phone.length != 10)

}
