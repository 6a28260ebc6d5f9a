/*
 * Turns a value into a dd.MM.yyyy HH:mm:ss string for export. A Date is formatted directly, a
 * String is first parsed as a timestamp like yyyy-MM-ddTHH:mm:ss.SSSZ and then reformatted, null
 * stays null, and anything else goes through Objects.toString.
 */
package custom.grid.formatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import property.grid.Formatter;

public class DateTimeExportFormatter implements Formatter {
    private static final Logger LOGGER = LoggerFactory.getLogger(DateTimeExportFormatter.class);

    @Override
    public String format(final Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof Date) {
            return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format((Date) object);
        } else if (object instanceof String) {
            try {
                // The string must contain milliseconds and a trailing Z, or the parse throws.
                final Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse((String) object);
                return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date);
            } catch (final ParseException e) {
                // A string that can't be parsed is logged and returned as is, so the cell keeps
                // its raw text.
                LOGGER.warn("Failed to parse date {}", object);
                return (String) object;
            }
        }
        return Objects.toString(object);
    }
}
