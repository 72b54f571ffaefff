// Stand-in for com.prolificinteractive.materialcalendarview.OnDateSelectedListener (MaterialCalendarView 2.x,
// not served here): told each time a tap selects or deselects a day.
package com.prolificinteractive.materialcalendarview

fun interface OnDateSelectedListener {
    fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean)
}
