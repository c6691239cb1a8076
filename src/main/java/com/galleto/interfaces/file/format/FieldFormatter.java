package com.galleto.interfaces.file.format;

import com.galleto.interfaces.file.dto.Field;

import java.time.DateTimeException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

/**
 * Formats values for export and display. A field's format property holds a date pattern such as
 * "yyyy-MM-dd HH:mm"; without one, or with a pattern that cannot be used, DATE_OUTPUT_FORMATTER
 * applies.
 */
public class FieldFormatter {

    public static final DateTimeFormatter DATE_OUTPUT_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final DateTimeFormatter MEDIUM_STYLED_FORMATTER = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);

    /**
     * A null date gives an empty string.
     */
    public static String format(ZonedDateTime dateTime, Field field) {
        if (dateTime == null) {
            return "";
        }
        // A missing field, no format or a blank pattern all fall through to DATE_OUTPUT_FORMATTER.
        String pattern = field != null ? field.getProperties().getFieldFormat() : null;
        if (pattern != null && !pattern.trim().isEmpty()) {
            try {
                return DateTimeFormatter.ofPattern(pattern).format(dateTime);
            } catch (IllegalArgumentException | DateTimeException e) {
                e.printStackTrace();
            }
        }
        // This always prints a 24-hour clock with seconds.
        return DATE_OUTPUT_FORMATTER.format(dateTime);
    }
}
