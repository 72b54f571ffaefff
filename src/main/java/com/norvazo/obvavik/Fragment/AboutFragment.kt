package com.norvazo.obvavik.Fragment

/**
 * Keys for fragment arguments; private to this file, so other fragment files may reuse these
 * names.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
