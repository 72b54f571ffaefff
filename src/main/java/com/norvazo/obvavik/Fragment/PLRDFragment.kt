package com.norvazo.obvavik.Fragment

/**
 * File-private argument keys, so the same names elsewhere do not clash.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
