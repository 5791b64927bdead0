/*
 * Turns server timestamps and Date values into display strings and countdowns. Each text helper
 * parses "yyyy-MM-dd'T'HH:mm:ss" with a SimpleDateFormat in the device's default time zone. It
 * returns "" for null or empty input, and a malformed string throws a ParseException out of the
 * call. The today, yesterday and year checks build their reference values from a Calendar in
 * Asia/Seoul. They compare these against the parsed date formatted in the default zone. The
 * countdown helpers subtract the current time from an end Date and split the difference into
 * hours, minutes and seconds.
 */
package app.util2

import android.annotation.SuppressLint
import android.content.Context
import com.dalnolin.mmt.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {

    fun calcEndDate(timeEnd: Date): String{
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"))
        // Despite its name, this value is milliseconds: now minus end, so it is negative while the
        // end is still ahead.
        val seconds = calendar.time.time - timeEnd.time
        // Integer division truncates toward zero. An end 3.5 days ahead gives -3 and "D-3", while
        // one 23 hours ahead gives 0, which returns "" just as a past end does.
        val days = seconds / ( 1000 * 60 * 60 * 24)
        if (days >= 0) {
            return ""
        }
        return "D$days"
    }

    @SuppressLint("SimpleDateFormat")
    fun getDate(timeJoin: String?): String {
        if (timeJoin == null || StringUtil.isEmpty(timeJoin)) {
            return ""
        }
        val sdParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.KOREA)
        val date = sdParser.parse(timeJoin)
        if (date != null) {
            // The output has two spaces between date and time, unlike the single space used by
            // getDateText.
            return SimpleDateFormat("yyyy.MM.dd  HH:mm").format(date)
        }
        return ""
    }

    @SuppressLint("SimpleDateFormat")
    fun getDateText(context: Context, timeJoin: String?): String {
        if (timeJoin == null || StringUtil.isEmpty(timeJoin)) {
            return ""
        }
        val sdParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.KOREA)
        val date = sdParser.parse(timeJoin)
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"))
        if (date != null) {
            // Calendar months are zero-based, hence MONTH + 1. The key has the same yyyyMMdd shape
            // as contentsDate, so the two can be compared as strings.
            val today = String.format("%04d%02d%02d", calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
            val contentsDate = SimpleDateFormat("yyyyMMdd").format(date)
            if (today == contentsDate) {
                // A timestamp from today shows only HH:mm. One from earlier this year shows MM.dd
                // HH:mm, and any other shows the full year.
                return SimpleDateFormat("HH:mm").format(date)
            }
            val year = String.format("%04d", calendar[Calendar.YEAR])
            val joinYear = SimpleDateFormat("yyyy").format(date)
            return if (year == joinYear) {
                SimpleDateFormat("MM.dd HH:mm").format(date)
            } else {
                SimpleDateFormat("yyyy.MM.dd HH:mm").format(date)
            }
        }
        return ""
    }

    @SuppressLint("SimpleDateFormat")
    fun getDateText2(context: Context, timeJoin: String?): String {
        if (timeJoin == null || StringUtil.isEmpty(timeJoin)) {
            return ""
        }
        val sdParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.KOREA)
        val date = sdParser.parse(timeJoin)
        if (date != null) {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"))
            val today = String.format("%04d%02d%02d", calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
            // step back one calendar day so month and year boundaries roll over
            val yesterdayCalendar = calendar.clone() as Calendar
            yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1)
            val yesterday = String.format("%04d%02d%02d", yesterdayCalendar[Calendar.YEAR], yesterdayCalendar[Calendar.MONTH] + 1, yesterdayCalendar[Calendar.DAY_OF_MONTH])
            val contentsDate = SimpleDateFormat("yyyyMMdd").format(date)
            if (today == contentsDate) {
                // The words for today and yesterday come from string resources. Older dates fall
                // through to MM.dd for this year or yy.MM.dd for other years.
                return context.getString(R.string.today)
            } else if (yesterday == contentsDate) {
                return context.getString(R.string.yesterday)
            }
            val year = String.format("%04d", calendar[Calendar.YEAR])
            val joinYear = SimpleDateFormat("yyyy").format(date)
            return if (year == joinYear) {
                SimpleDateFormat("MM.dd").format(date)
            } else {
                SimpleDateFormat("yy.MM.dd").format(date)
            }
        }
        return ""
    }

    @SuppressLint("SimpleDateFormat")
    fun getDateText3(context: Context, timeJoin: String?): String {
        if (timeJoin == null || StringUtil.isEmpty(timeJoin)) {
            return ""
        }
        val sdParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.KOREA)
        val date = sdParser.parse(timeJoin)
        if (date != null) {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"))
            val today = String.format("%04d%02d%02d", calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
            val yesterday = String.format("%04d%02d%02d", calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH] - 1)
            // Any timestamp that parses comes back as yyyy.MM.dd, however recent it is.
            return SimpleDateFormat("yyyy.MM.dd").format(date)
        }
        return ""
    }

    @SuppressLint("SimpleDateFormat")
    fun getDateTime(timeJoin: String?): String {
        if (timeJoin == null || StringUtil.isEmpty(timeJoin)) {
            return ""
        }
        val sdParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.KOREA)
        val date = sdParser.parse(timeJoin)
        if (date != null) {
            // Same as getDate but with seconds and a single space.
            return SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(date)
        }
        return ""
    }

    @SuppressLint("SimpleDateFormat")
    fun getTimeLimit(timeEnd: String?, timeSt: String?): Int {
        return try {
            val sdfParse = SimpleDateFormat("yyyyMMddHHmmss")
            val calEnd = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"))
            calEnd.time = sdfParse.parse(timeEnd)

            val sdfParse2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.KOREA)
            val calSt = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"))
            calSt.time = sdfParse2.parse(timeSt)

            val gap = calEnd.timeInMillis - calSt.timeInMillis
            (gap / 1000).toInt()
        } catch (e: Exception) {
            // A null or malformed input on either side ends up here, and the method returns 0.
            e.printStackTrace()
            0
        }
    }

    fun remainOnlyTime(timeEnd: Date): String {
        var result = ""
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"))

        val seconds = timeEnd.time - calendar.time.time
        val sec: Long = seconds / 1000 % 60
        val min: Long = seconds / (60 * 1000) % 60
        // Hours are not wrapped at 24: a remaining time of 26h 5m 3s gives "26:05:03".
        val hr: Long = seconds / (60 * 60 * 1000)

        // Once the end has passed or less than a second remains, all three parts are zero or
        // negative, and the method returns "".
        if (sec < 1 && min < 1 && hr < 1) {
            return result
        }

        val remain = String.format("%02d:%02d:%02d", hr, min, sec)
        result = "$result$remain"
        return result
    }

    fun remainTime(timeEnd: Date): String {
        var result = ""
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"))

        val seconds = timeEnd.time - calendar.time.time
        val sec: Long = seconds / 1000 % 60
        val min: Long = seconds / (60 * 1000) % 60
        // Hours are taken modulo 24, so 26h 5m 3s shows as "02:05:03". Exactly 24h remaining gives
        // all zeros and returns "".
        val hr: Long = seconds / (60 * 60 * 1000) % 24

        if (sec < 1 && min < 1 && hr < 1) {
            return result
        }

        val remainHour = String.format("%02d", hr)
        val remainMinute = String.format("%02d", min)
        val remainSecond = String.format("%02d", sec)
        return "$remainHour:$remainMinute:$remainSecond"
    }
}
