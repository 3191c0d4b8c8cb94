package app.reader.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps of the quality indicator, e.g. 2024-05-01T12:30:05.120+0200.
 */
public final class TimeFormat {

    private TimeFormat() {
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH).format(date);
    }
}
