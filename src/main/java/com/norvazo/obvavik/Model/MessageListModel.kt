/*
 * Immutable title-and-details pair; as a data class, it gets equals, hashCode and copy().
 */
package com.norvazo.obvavik.Model

data class MessageListModel(
        val title: String,
        val details: String
)
