/*
 * Holds an events reply: a list of EventModel entries, a message and a status.
 */
package com.norvazo.obvavik.Model

import java.util.ArrayList

data class GetEventsResponse (
    val data : ArrayList<EventModel>,
    val Message : String,
    val Status : Int
)
