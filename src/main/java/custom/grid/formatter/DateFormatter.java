/*
 * Formats a Date as dd.MM.yyyy; null stays null, and any other value, strings included, goes
 * through Objects.toString without being parsed.
 */
package custom.grid.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import property.grid.Formatter;

public class DateFormatter implements Formatter {
    @Override
    public String format(final Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof Date) {
            return new SimpleDateFormat("dd.MM.yyyy").format((Date) object);
        }
        return Objects.toString(object);
    }
}
