/*
 * Turns raw values into display text: grouped digits, prices, levels, hashtag highlighting and
 * relative or absolute time labels. Every numeric formatter ends in the same "###,###"
 * DecimalFormat pattern, and the Int and Long versions go through the String version. Relative
 * time is worked out from whole elapsed days first, and DateUtil is asked for a finer split only
 * when less than one day has passed. The absolute date helpers hand non-empty input to DateUtil
 * and return empty text for empty input.
 */
package app.util

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import app.util2.DateUtil
import com.dalnolin.mmt.R
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Currency
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

/**
 * Goes through String.toComma, so for example 1234567 becomes "1,234,567".
 */
fun Int.toComma(): String {
    return toString().toComma()
}

/**
 * Builds a relative label such as "3" + days + " ago" by parsing this as a zone-less timestamp and
 * measuring the elapsed time from the current moment.
 */
fun String.toDate(context: Context): String {
    var text: String

    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.KOREA)
    val cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"))
    val cal2 = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"))
    var day = -1

    try {
        //날짜 입력
        cal.time = format.parse(this)
        // Both values are epoch milliseconds, so the Seoul zone of the calendars does not change
        // the difference; only the zone used for parsing does.
        val difference = cal2.time.time - cal.time.time
        val DAY_MILLIS = (24 * 60 * 60 * 1000).toLong()
        // Integer division keeps only whole days, so 47 hours gives 1.
        day = (difference / DAY_MILLIS).toInt()
    } catch (e: Exception) {
        // 파싱 실패 시 day는 -1로 남는다
    }

    // Each unit below is put in front of this suffix, so the result reads as count, unit, then "
    // ago".
    text = " " + context.getString(R.string.ago)


    // Under one whole day, including when parsing failed and day stayed -1, the label is built
    // from the largest non-zero hour, minute or second part.
    if (day < 1) {
        val cal3 = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"))


        // The current Seoul time is sent as yyyyMMddHHmmss, and the result is split below as a
        // count of seconds.
        val timeLimit = DateUtil.getTimeLimit(String.format("%04d%02d%02d%02d%02d%02d", cal3[Calendar.YEAR], cal3[Calendar.MONTH] + 1, cal3[Calendar.DATE], cal3[Calendar.HOUR_OF_DAY], cal3[Calendar.MINUTE], cal3[Calendar.SECOND]), this)
        // For example, 5400 gives h=1 and m=30, so the text uses the singular hour string and the
        // minutes are dropped.
        val h = timeLimit / 3600 % 24
        val m = timeLimit / 60 % 60
        val s = timeLimit % 60

        if (1 <= h) {
            text = if (h > 1) h.toString() + context.getString(R.string.hours) + text
            else h.toString() + context.getString(R.string.hour) + text

            return text
        } else if (1 <= m) {
            text = if (m > 1) m.toString() + context.getString(R.string.mins) + text
            else m.toString() + context.getString(R.string.min) + text

            return text
        } else if (1 <= s) {
            text = if (s > 1) s.toString() + context.getString(R.string.secs) + text
            else s.toString() + context.getString(R.string.sec) + text

            return text
        }
    }

    // This is reached when a whole day or more has passed, or when the sub-day parts are all zero,
    // which gives the just-now text when day is 0.
    text =

            if (day == 0) context.getString(R.string.just_now)
            else if (day >= 7) {
                // Weeks are counted by integer division, so 10 days gives a singular "1" week and
                // 20 days gives "2" weeks.
                if (day > 13) (day / 7).toString() + context.getString(R.string.weeks) + text
                else (day / 7).toString() + context.getString(R.string.week) + text
            } else {
                if (day > 1) day.toString() + context.getString(R.string.days) + text
                else day.toString() + context.getString(R.string.day) + text
            }

    return text
}

fun Int.toLevel(): String {
    // For example, 1500 becomes "Lv.1,500".
    return "Lv.${toComma()}"
}

fun Int.toPrice(): String {
    val myFormatter = DecimalFormat("###,###")
    val stringNum = myFormatter.format(this)

    // The symbol belongs to the Korean currency and is shown as it renders in the default locale,
    // in front of the grouped number.
    return Currency.getInstance(Locale.KOREA).symbol + stringNum
}


/**
 * Empty input returns "" without calling DateUtil.
 */
fun String.toDateTime(context: Context): String {
    return if (this.isNotEmpty()) {
        DateUtil.getDateText(context, this)
    } else {
        ""
    }
}
/**
 * The annotation declares ParseException so that Java callers must handle a failure from
 * DateUtil.getDateText2.
 */
@Throws(ParseException::class)
fun String.toDateTime2(context: Context): String {
    return if (this.isNotEmpty()) {
        DateUtil.getDateText2(context, this)
    } else {
        ""
    }
}
@Throws(ParseException::class)
fun String.toDateTime3(context: Context): String {
    return if (this.isNotEmpty()) {
        DateUtil.getDateText3(context, this)
    } else {
        ""
    }
}

/**
 * Marks every '#' and the run of non-space characters after it with a translucent background and a
 * teal text colour. For example, "hi #a #b" gets two pairs of spans.
 */
fun String.toHashTag(): SpannableString {
    val regex = "#(\\S+)"

    val spannableString = SpannableString(this)


    val p = Pattern.compile(regex)
    val m = p.matcher(spannableString)

    while (m.find()) {
        spannableString.setSpan(BackgroundColorSpan(Color.parseColor("#33ffffff")), m.start(), m.end(), 0)
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#03DAC5")), m.start(), m.end(), 0)
    }

    return spannableString
}

/**
 * Converts through the string form, so the full Long range is kept.
 */
fun Long.toComma(): String {
    return toString().toComma()
}

fun Float.toComma(): String {
    // The pattern has no fraction digits, so the value is rounded to a whole number with
    // DecimalFormat's default half-even rule. For example, 2.5 gives "2".
    return DecimalFormat("###,###").format(this)
}

fun Double.toComma(): String {
    return DecimalFormat("###,###").format(this)
}

fun String.toComma(): String {
    // Existing commas are removed first, so text that is already grouped can be grouped again. For
    // example, "1,2345" becomes "12,345".
    val temp = this.replace(",".toRegex(), "")

    return if (temp.isNotEmpty()) {
        val myFormatter = DecimalFormat("###,###")
        // Any non-numeric text left after the commas are removed makes toLong throw
        // NumberFormatException.
        val stringNum = myFormatter.format(temp.toLong())

        stringNum
    } else {
        ""
    }
}
