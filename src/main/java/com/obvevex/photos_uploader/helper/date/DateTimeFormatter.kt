/*
 * Turns Calendar values into display strings using the device's locale date formats, each set to
 * the calendar's own time zone, and parses short-format date text back into a Calendar. The
 * month-and-year formatter keeps state across calls: it loads the date field order and the month
 * names once, and stores the last result under a month key. The other methods keep no state.
 */
package com.obvevex.photos_uploader.helper.date

import com.obvevex.photos_uploader.MyApplication

import java.text.DateFormat
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

object DateTimeFormatter {

    /**
     * The field order is loaded on the first month-and-year call and never reloaded.
     */
    private var formattedOrderCache: CharArray? = null
    private var monthsCache: Array<String>? = null

    /**
     * -1 means nothing is stored yet, because the check below accepts only keys of zero or more.
     */
    private var lastResultCacheKey = -1
    private var lastResultCacheValue: String? = null

    @JvmStatic
    fun getFormattedDateTime(
            calendar: Calendar?,
            showSeconds: Boolean
    ): String {

        if (calendar == null) {
            return ""
        }

        val date = calendar.time

        val dateFormat = android.text.format.DateFormat.getDateFormat(MyApplication.get())
        val timeFormat: DateFormat

        // getTimeInstance() uses the default style, which shows seconds; SHORT leaves them out.
        timeFormat = if (showSeconds)
            DateFormat.getTimeInstance()
        else
            DateFormat.getTimeInstance(DateFormat.SHORT)

        dateFormat.timeZone = calendar.timeZone
        timeFormat.timeZone = calendar.timeZone
        return dateFormat.format(date) + " - " + timeFormat.format(date)
    }

    @JvmStatic
    fun getFormattedDate(
            calendar: Calendar?
    ): String {

        if (calendar == null) {
            return ""
        }

        val date = calendar.time

        val dateFormat = android.text.format.DateFormat.getDateFormat(MyApplication.get())
        dateFormat.timeZone = calendar.timeZone
        return dateFormat.format(date)
    }

    @JvmStatic
    fun getFormattedDateMedium(
            calendar: Calendar?
    ): String {

        if (calendar == null) {
            return ""
        }

        val date = calendar.time

        val dateFormat = android.text.format.DateFormat.getMediumDateFormat(MyApplication.get())
        dateFormat.timeZone = calendar.timeZone
        return dateFormat.format(date)
    }

    @JvmStatic
    fun getFormattedMonthAndYear(calendar: Calendar?): String {
        if (calendar == null) {
            return ""
        }

        // one distinct key per month of each year
        val cacheKey = calendar[Calendar.YEAR] * 12 + calendar[Calendar.MONTH]
        // MONTH runs from 0 to 11, so month 11 of year y gives y*12+11 and month 0 of year y+1
        // gives y*12+12, and two months never share a key. Only the latest result is kept, so
        // alternating between two months rebuilds the string each time.
        if (lastResultCacheKey >= 0) {
            if (lastResultCacheValue != null) {
                if (lastResultCacheKey == cacheKey) {
                    return lastResultCacheValue!!
                }
            }
        }

        if (formattedOrderCache == null) {
            try {
                formattedOrderCache = android.text.format.DateFormat.getDateFormatOrder(MyApplication.get())
            } catch (ex: IllegalArgumentException) {
                // fall back to month-then-year order
                formattedOrderCache = charArrayOf('M', 'y')
            }

        }

        if (monthsCache == null) {
            monthsCache = DateFormatSymbols().months
        }

        val stringBuilder = StringBuilder()

        // Order characters other than 'M' and 'y' are skipped, with no space for them.
        for (i in formattedOrderCache!!.indices) {
            // A space is added before 'M' or 'y' only once some text exists, so the order d,M,y
            // gives the month name, one space and the year, and d adds nothing.
            if (stringBuilder.isNotEmpty() && formattedOrderCache!![i] in "My") {
                stringBuilder.append(" ")
            }
            when (formattedOrderCache!![i]) {
                'M' -> stringBuilder.append(monthsCache!![calendar[Calendar.MONTH]])
                'y' -> stringBuilder.append(calendar[Calendar.YEAR])
                else -> {
                }
            }
        }

        lastResultCacheKey = cacheKey
        lastResultCacheValue = stringBuilder.toString()

        return lastResultCacheValue!!
    }

    @Throws(ParseException::class)
    fun parse(date: String): Calendar {
        val calendar = Calendar.getInstance()
        val dateFormat = android.text.format.DateFormat.getDateFormat(MyApplication.get())
        val parsed = dateFormat.parse(date)
        calendar.time = parsed
        return calendar
    }

    @JvmStatic
    fun secondsToIntelligentString(
            seconds: Long
    ): String {
        // Traced: 59 gives "59 seconds", 3600 is not above 3600 so it gives "60 minutes", 3601
        // gives "1 hour", 86400 gives "24 hours" and 86401 gives "1 day"; integer division
        // truncates each count.
        return if (seconds < 60) {
            String.format("%s second" + if (seconds <= 1) "" else "s", seconds)
        } else if (seconds > 24 * 3600) {
            val days = seconds / 3600 / 24
            String.format("%s day" + if (days <= 1) "" else "s", days)
        } else if (seconds > 3600) {
            val hours = seconds / 3600
            String.format("%s hour" + if (hours <= 1) "" else "s", hours)
        } else {
            val minutes = seconds / 60
            String.format("%s minute" + if (minutes <= 1) "" else "s", minutes)
        }
    }

    @JvmStatic
    fun getFormattedDateTimeForExport(calendar: Calendar?): String {

        if (calendar == null) {
            return ""
        }

        val date = calendar.time

        // 24-hour clock, in the calendar's time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH.mm.ss")
        // Without this the formatter uses the device's default zone, so the exported text would
        // shift for a calendar that carries another zone.
        dateFormat.timeZone = calendar.timeZone
        return dateFormat.format(date)
    }


}
