// Stand-in for DateUtils of Apache httpclient 4.x (not on the class path: httpclient breaks under Robolectric); Volley parses and writes HTTP dates with it.
package org.apache.http.impl.cookie;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * HTTP date parsing and formatting (RFC 1123, RFC 1036 and asctime formats, GMT).
 */
public final class DateUtils {

    public static final String PATTERN_RFC1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";
    public static final String PATTERN_RFC1036 = "EEE, dd-MMM-yy HH:mm:ss zzz";
    public static final String PATTERN_ASCTIME = "EEE MMM d HH:mm:ss yyyy";

    private static final String[] PATTERNS = { PATTERN_RFC1123, PATTERN_RFC1036, PATTERN_ASCTIME };
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    private DateUtils() {
    }

    /** Parses an HTTP date in any of the three formats. */
    public static Date parseDate(String dateValue) throws DateParseException {
        if (dateValue == null) {
            throw new IllegalArgumentException("dateValue is null");
        }
        String value = dateValue.trim();
        // a quoted date, as some servers send
        if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
            value = value.substring(1, value.length() - 1);
        }
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(GMT);
            format.setLenient(false);
            try {
                return format.parse(value);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new DateParseException("Unable to parse the date " + dateValue);
    }

    /** Formats a date in the RFC 1123 format, in GMT. */
    public static String formatDate(Date date) {
        if (date == null) {
            throw new IllegalArgumentException("date is null");
        }
        SimpleDateFormat format = new SimpleDateFormat(PATTERN_RFC1123, Locale.US);
        format.setTimeZone(GMT);
        return format.format(date);
    }
}
