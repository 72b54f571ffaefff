// Stand-in for com.prolificinteractive.materialcalendarview.CalendarDay (MaterialCalendarView 2.x, not served here):
// one day of the calendar, months counted 1 to 12, held as a threetenbp LocalDate.
package com.prolificinteractive.materialcalendarview

import org.threeten.bp.LocalDate

class CalendarDay internal constructor(val date: LocalDate) {

    override fun equals(other: Any?): Boolean = other is CalendarDay && other.date == date

    override fun hashCode(): Int = date.hashCode()

    override fun toString(): String = "CalendarDay{$date}"

    companion object {
        /** month runs from 1 (January) to 12 (December). */
        @JvmStatic
        fun from(year: Int, month: Int, day: Int): CalendarDay = CalendarDay(LocalDate.of(year, month, day))
    }
}
