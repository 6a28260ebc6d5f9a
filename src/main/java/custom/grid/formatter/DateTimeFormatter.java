/*
 * Formats a Date as dd.MM.yyyy HH:mm:ss; null stays null, and other values, strings included, go
 * through Objects.toString unparsed.
 */
package custom.grid.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import property.grid.Formatter;

public class DateTimeFormatter implements Formatter {
    @Override
    public String format(final Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof Date) {
            return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format((Date) object);
        }
        return Objects.toString(object);
    }
}
