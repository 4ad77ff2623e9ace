/*
 * Parses UTC timestamps from the API and turns dates into display text. getNotificationTimeOffset
 * measures the gap from now and picks one of three texts: "just now", a relative count with the
 * "ago" label built by getTimeBeforeOffsetString, or a full date and time from
 * getFormattedDateAndTime. The formatting methods read string resources and the locale's date and
 * time patterns from App.appContext unless a context is passed in.
 */
package com.talrivo.salespop.utils

import android.content.Context
import android.text.format.DateFormat
import com.talrivo.salespop.App
import com.talrivo.salespop.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TimeUtils {
    companion object {
        /**
         * The API response date will be in “yyyy-MM-dd’T’HH:mm” format, in UTC
         *
         *  for example "2018-01-15T07:37"
         */
        fun parseDateFromPost(dateString: String?): Date? {
            // A new formatter is built on each call, so no formatter state carries between calls.
            // The pattern and the UTC zone must match the API's timestamps, or parsing fails.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US)
            format.timeZone = TimeZone.getTimeZone("UTC")

            // Any exception here, such as one from an unparseable string, is logged, and the
            // method returns null instead of throwing.
            try {
                return format.parse(dateString)
            } catch (e: Exception) {
                log(TimeUtils::class.java.simpleName, e)
            }
            return null
        }

        fun getNotificationTimeOffset(date: Date): String {
            val MINUTE_IN_SECONDS: Long = 60
            val MINUTES_IN_HOUR: Long = 60
            val HOURS_IN_DAY: Long = 24

            // Integer division truncates. For example, 59 s gives 0 minutes and so "just now",
            // while 3,700 s gives 61 minutes and 1 hour and takes the relative branch.
            val seconds = (Date().time - date.time) / 1000
            val elapsedMinutes = seconds / MINUTE_IN_SECONDS
            val elapsedHours = elapsedMinutes / MINUTES_IN_HOUR

            if (elapsedMinutes == 0L) {
                return App.appContext?.getString(R.string.lng_feed_time_just_now)!!.toLowerCase()
            } else if (elapsedHours < HOURS_IN_DAY) {
                // dd mm ago  (if the difference less than 24 hours)
                return String.format("%s %s", getTimeBeforeOffsetString(seconds), App.appContext?.getString(R.string.lng_time_postfix_ago))
            } else { // older than a day: full date and time

                // A gap of 24 hours or more is shown in the device's default time zone, not in
                // UTC.
                return getFormattedDateAndTime(date, TimeZone.getDefault())
            }
        }

        /**
         * Turns a span in seconds into a count plus a unit label. For example, 7,500 s is 125 min,
         * which is 2 h, giving "2" plus the hours label.
         */
        fun getTimeBeforeOffsetString(seconds: Long): String {

            var count = seconds
            var unitRes = 0

            val MINUTE_IN_SECONDS: Long = 60
            val MINUTES_IN_HOUR: Long = 60
            val HOURS_IN_DAY: Long = 24
            val DAYS_IN_WEEK: Long = 7
            val DAYS_IN_MONTH: Long = 30

            val elapsedMinutes: Long
            var elapsedHours: Long
            val elapsedDays: Long
            val elapsedTimeWeeks: Long
            elapsedMinutes = seconds / MINUTE_IN_SECONDS

            elapsedHours = elapsedMinutes / MINUTES_IN_HOUR
            elapsedDays = elapsedHours / HOURS_IN_DAY
            elapsedTimeWeeks = elapsedDays / DAYS_IN_WEEK

            // Branches are tried in order, so each singular case comes before its plural range.
            // The call in getNotificationTimeOffset passes only gaps under 24 hours, so it reaches
            // only the minute and hour branches. For example, 600 s is 10 minutes and gives "10"
            // with the minutes label.
            when {
                elapsedMinutes == 1L -> {
                    count = elapsedMinutes
                    unitRes = R.string.lng_time_offset_minute
                }
                elapsedMinutes < MINUTES_IN_HOUR || elapsedMinutes == MINUTES_IN_HOUR + 30L -> {
                    count = elapsedMinutes
                    unitRes = R.string.lng_time_offset_minutes
                }
                elapsedHours == 1L -> {
                    count = elapsedHours
                    unitRes = R.string.lng_time_offset_hour
                }
                elapsedHours in 1..(HOURS_IN_DAY - 1) -> {
                    count = elapsedHours
                    unitRes = R.string.lng_time_offset_hours
                }
                elapsedDays == 1L -> {
                    count = elapsedDays
                    unitRes = R.string.lng_time_offset_day
                }
                // Example: 10 days is 1 week and gives "1" with the week label. 21 days gives "3"
                // with the weeks label. 30 days is 4 weeks, so the month label is used with a
                // count of 1. Two to six days fall through to the days label.
                elapsedDays >= DAYS_IN_WEEK -> {
                    if (elapsedTimeWeeks == 1L) {
                        count = elapsedTimeWeeks
                        unitRes = R.string.lng_time_offset_week
                    } else if (elapsedDays == DAYS_IN_MONTH) {
                        count = 1
                        unitRes = R.string.lng_time_offset_month
                    } else {
                        count = elapsedTimeWeeks
                        unitRes = R.string.lng_time_offset_weeks
                    }
                }
                else -> {
                    count = elapsedDays
                    unitRes = R.string.lng_time_offset_days
                }
            }
            // If App.appContext is null, the label becomes the text "null".
            return count.toString() + " " + App.appContext?.getString(unitRes)
        }

        fun getFormattedDate(context: Context?, date: Date, timezone: TimeZone): String {
            // The pattern follows the user's date settings for the context. The zone is set
            // explicitly so that the date shows in the given zone.
            val df = DateFormat.getDateFormat(context)
            df.timeZone = timezone
            return df.format(date)
        }

        fun getFormattedTime(date: Date, timeZone: TimeZone): String {
            return getFormattedTime(App.appContext, date, timeZone)
        }

        fun getFormattedDateAndTime(date: Date, timeZone: TimeZone): String {
            // Date and time are joined with a single space, and both are rendered in the same
            // zone.
            return getFormattedDate(App.appContext, date, timeZone) + " " + getFormattedTime(date, timeZone)
        }

        fun getFormattedTime(context: Context?, date: Date, timeZone: TimeZone): String {
            // Follows the device's 12-hour or 24-hour setting for the context.
            val df = DateFormat.getTimeFormat(context)
            df.timeZone = timeZone
            return df.format(date)
        }
    }
}
