/*
 * Parses HH:mm:ss text into a java.sql.Time for saving and formats a Time back to HH:mm:ss on
 * load.
 */
package component.field.dataconvert;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeValueConverter implements DataConverter<Time, String> {

    @Override
    public Time convertValueForSave(String value) {
        try {
            // Null or empty text saves as null, and a new formatter is built on each call. Parsing
            // is lenient by default, so "25:00:00" rolls over to 01:00:00 on the next day.
            return value == null || value.isEmpty() ? null
                    : new Time(new SimpleDateFormat("HH:mm:ss").parse(value).getTime());
        } catch (ParseException e) {
            // Text that cannot be parsed is reported instead of being saved as null.
            throw new IllegalArgumentException("Cannot parse time " + value, e);
        }
    }

    @Override
    public String convertValueForLoad(Time value) {
        if (value != null) {
            // Formats in the JVM default zone, the same zone the save side parsed in, so 13:05:00
            // comes back unchanged.
            return new SimpleDateFormat("HH:mm:ss").format(value);
        }
        return null;
    }
}
