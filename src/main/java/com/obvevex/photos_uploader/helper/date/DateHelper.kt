/*
 * Calendar helpers with no state: isSameDay compares era, year and day of year, and the diff
 * methods return the absolute gap between two epoch-millisecond values.
 */
package com.obvevex.photos_uploader.helper.date

import java.util.Calendar

object DateHelper {

    @JvmStatic
    fun getInstance(): Calendar {
        return Calendar.getInstance()
    }

    @JvmStatic
    fun isSameDay(cal1: Calendar, cal2: Calendar): Boolean {
        return cal1[Calendar.ERA] == cal2[Calendar.ERA] &&
                cal1[Calendar.YEAR] == cal2[Calendar.YEAR] &&
                cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]
    }

    @JvmStatic
    fun getDiffInSeconds(
            millis1: Long,
            millis2: Long
    ): Long {
        // The division truncates toward zero before abs, so 1999 ms in either order gives 1
        // second.
        return Math.abs((millis1 - millis2) / 1000)
    }

    @JvmStatic
    fun getDiffInMilliSeconds(millis1: Long, millis2: Long): Long {
        return Math.abs(millis1 - millis2)
    }

}
