/*
 * Turns a value into a dd.MM.yyyy string for export. A Date is formatted directly, a String is
 * first parsed as a timestamp like yyyy-MM-ddTHH:mm:ss.SSSZ and then reformatted, null stays null,
 * and any other value goes through Objects.toString.
 */
package custom.grid.formatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import property.grid.Formatter;

public class DateExportFormatter implements Formatter {
    private static final Logger LOGGER = LoggerFactory.getLogger(DateExportFormatter.class);

    @Override
    public String format(final Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof Date) {
            // A new SimpleDateFormat is made on each call because instances of that class are not
            // thread-safe and must not be shared.
            return new SimpleDateFormat("dd.MM.yyyy").format((Date) object);
        } else if (object instanceof String) {
            try {
                // The parse needs milliseconds and a trailing Z, so a string without them throws
                // ParseException.
                final Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse((String) object);
                return new SimpleDateFormat("dd.MM.yyyy").format(date);
            } catch (final ParseException e) {
                // A string that can't be parsed is logged and returned unchanged, so the export
                // still gets a value instead of failing.
                LOGGER.warn("Failed to parse date {}", object);
                return (String) object;
            }
        }
        return Objects.toString(object);
    }
}
