package com.android.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTime {

    /**
     * Reformats a "yyyy-MM-dd[ HH:mm:ss]" date with outPattern; a date that does not parse is given back as it is.
     */
    public static String getFormatedDateFromString(String date, String outPattern) {
        try {
            return new SimpleDateFormat(outPattern, Locale.getDefault())
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
