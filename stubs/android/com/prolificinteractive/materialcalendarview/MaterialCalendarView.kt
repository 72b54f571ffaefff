// Stand-in for com.prolificinteractive.materialcalendarview.MaterialCalendarView (MaterialCalendarView 2.x,
// not served here): a month grid of day cells with arrows to the previous and next month. Tapping a day cell
// selects or deselects it (several at once in SELECTION_MODE_MULTIPLE, one otherwise) and tells the listener;
// days outside the minimum and maximum dates can't be tapped. Each day cell is a TextView whose content
// description is the ISO date (yyyy-MM-dd).
package com.prolificinteractive.materialcalendarview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.TextStyle
import org.threeten.bp.temporal.WeekFields
import java.util.Locale

/**
 * Builds a header with arrows and the month title, a row of short weekday names starting at the
 * locale's first day of the week, and 42 day cells in six rows. render() refills the cells from
 * shownMonth and selected after every change. Cells outside the shown month are blank and
 * disabled. Each cell of the month carries its CalendarDay as tag, which the click handler reads
 * back. The arrows and showMonth keep the grid within the months of the minimum and maximum dates.
 */
class MaterialCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** SELECTION_MODE_MULTIPLE, or the default single selection. */
    var selectionMode: Int = SELECTION_MODE_SINGLE
        set(value) {
            field = value
            // Any value but SELECTION_MODE_MULTIPLE acts as single selection here, whereas the
            // library also has no-selection (0) and range (3) modes. Switching to single keeps
            // only the last tapped day.
            if (value != SELECTION_MODE_MULTIPLE && selected.size > 1) {
                val last = selected.last()
                selected.clear()
                selected.add(last)
                render()
            }
        }

    /** The selected days, in the order they were tapped. */
    val selectedDates: List<CalendarDay>
        get() = ArrayList(selected)

    private val selected = ArrayList<CalendarDay>()
    private var listener: OnDateSelectedListener? = null
    private var minimumDate: CalendarDay? = null
    private var maximumDate: CalendarDay? = null
    private var shownMonth: YearMonth = YearMonth.now()
    private val firstDayOfWeek: DayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek

    private val title = TextView(context)
    private val previous = TextView(context)
    private val next = TextView(context)
    private val dayCells = ArrayList<TextView>()
    private val selectionColor: Int

    init {
        orientation = VERTICAL
        val density = resources.displayMetrics.density
        val accent = TypedValue()
        selectionColor = if (context.theme.resolveAttribute(android.R.attr.colorAccent, accent, true) &&
            accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
        ) accent.data else Color.parseColor("#009688")

        val header = LinearLayout(context)
        header.orientation = HORIZONTAL
        previous.text = "<"
        previous.contentDescription = "Previous month"
        previous.setOnClickListener { showMonth(shownMonth.minusMonths(1)) }
        next.text = ">"
        next.contentDescription = "Next month"
        next.setOnClickListener { showMonth(shownMonth.plusMonths(1)) }
        title.gravity = Gravity.CENTER
        val arrowWidth = (48 * density).toInt()
        val rowHeight = (40 * density).toInt()
        for (arrow in listOf(previous, next)) {
            arrow.gravity = Gravity.CENTER
            arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        }
        header.addView(previous, LayoutParams(arrowWidth, rowHeight))
        header.addView(title, LayoutParams(0, rowHeight, 1f))
        header.addView(next, LayoutParams(arrowWidth, rowHeight))
        addView(header, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        val weekDays = LinearLayout(context)
        for (i in 0 until 7) {
            val label = TextView(context)
            label.gravity = Gravity.CENTER
            label.text = firstDayOfWeek.plus(i.toLong()).getDisplayName(TextStyle.SHORT, Locale.getDefault())
            weekDays.addView(label, LayoutParams(0, rowHeight, 1f))
        }
        addView(weekDays, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        for (week in 0 until 6) {
            val row = LinearLayout(context)
            for (i in 0 until 7) {
                val cell = TextView(context)
                cell.gravity = Gravity.CENTER
                cell.setOnClickListener { view -> onDayTapped(view.tag as CalendarDay) }
                dayCells.add(cell)
                row.addView(cell, LayoutParams(0, rowHeight, 1f))
            }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        render()
    }

    fun setOnDateChangedListener(listener: OnDateSelectedListener?) {
        this.listener = listener
    }

    fun state(): State = State(minimumDate, maximumDate)

    private fun onDayTapped(day: CalendarDay) {
        if (!inRange(day.date)) return
        val nowSelected = !selected.contains(day)
        if (selectionMode != SELECTION_MODE_MULTIPLE) selected.clear()
        if (nowSelected) selected.add(day) else selected.remove(day)
        render()
        listener?.onDateSelected(this, day, nowSelected)
    }

    private fun inRange(date: LocalDate): Boolean {
        val min = minimumDate
        val max = maximumDate
        return (min == null || !date.isBefore(min.date)) && (max == null || !date.isAfter(max.date))
    }

    private fun showMonth(month: YearMonth) {
        val min = minimumDate
        val max = maximumDate
        shownMonth = when {
            min != null && month.isBefore(YearMonth.from(min.date)) -> YearMonth.from(min.date)
            max != null && month.isAfter(YearMonth.from(max.date)) -> YearMonth.from(max.date)
            else -> month
        }
        render()
    }

    private fun render() {
        title.text = shownMonth.month.getDisplayName(TextStyle.FULL, Locale.getDefault()) + " " + shownMonth.year
        val min = minimumDate
        val max = maximumDate
        previous.isEnabled = min == null || shownMonth.isAfter(YearMonth.from(min.date))
        next.isEnabled = max == null || shownMonth.isBefore(YearMonth.from(max.date))
        previous.alpha = if (previous.isEnabled) 1f else 0.3f
        next.alpha = if (next.isEnabled) 1f else 0.3f

        val firstOfMonth = shownMonth.atDay(1)
        val leading = (firstOfMonth.dayOfWeek.value - firstDayOfWeek.value + 7) % 7
        val firstCell = firstOfMonth.minusDays(leading.toLong())
        for ((index, cell) in dayCells.withIndex()) {
            val date = firstCell.plusDays(index.toLong())
            if (YearMonth.from(date) != shownMonth) {
                cell.text = ""
                cell.tag = null
                cell.contentDescription = null
                cell.isClickable = false
                cell.isEnabled = false
                cell.background = null
                continue
            }
            val day = CalendarDay(date)
            val isSelected = selected.contains(day)
            cell.text = date.dayOfMonth.toString()
            cell.tag = day
            cell.contentDescription = date.toString()
            cell.isEnabled = inRange(date)
            cell.isClickable = cell.isEnabled
            cell.alpha = if (cell.isEnabled) 1f else 0.3f
            cell.isSelected = isSelected
            cell.setTextColor(if (isSelected) Color.WHITE else Color.BLACK)
            cell.background = if (isSelected) GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(selectionColor)
            } else null
        }
    }

    /** The minimum and maximum dates in force; edit() starts a change to them. */
    inner class State internal constructor(val minimumDate: CalendarDay?, val maximumDate: CalendarDay?) {
        fun edit(): StateBuilder = StateBuilder(minimumDate, maximumDate)
    }

    inner class StateBuilder internal constructor(private var minimumDate: CalendarDay?, private var maximumDate: CalendarDay?) {
        fun setMinimumDate(day: CalendarDay?): StateBuilder {
            minimumDate = day
            return this
        }

        fun setMaximumDate(day: CalendarDay?): StateBuilder {
            maximumDate = day
            return this
        }

        /** Applies the dates: days outside them leave the selection and the grid moves inside them. */
        fun commit() {
            this@MaterialCalendarView.minimumDate = minimumDate
            this@MaterialCalendarView.maximumDate = maximumDate
            selected.removeAll { !inRange(it.date) }
            showMonth(shownMonth)
        }
    }

    companion object {
        private const val SELECTION_MODE_SINGLE = 1
        const val SELECTION_MODE_MULTIPLE = 2
    }
}
