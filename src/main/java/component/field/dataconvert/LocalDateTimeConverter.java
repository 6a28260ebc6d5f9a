/*
 * Converts date-time text to a LocalDateTime for saving and back to text on load, both via
 * DateTimeUtil.
 */
package component.field.dataconvert;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import utils.DateTimeUtil;

public class LocalDateTimeConverter implements DataConverter<LocalDateTime, String> {
    @Override
    public LocalDateTime convertValueForSave(String value) {
        // The saved fields are the UTC wall-clock time of the parsed instant.
        return value == null ? null
                : LocalDateTime.ofInstant(DateTimeUtil.transformToDate(value).toInstant(), ZoneOffset.UTC);
    }

    @Override
    public String convertValueForLoad(LocalDateTime value) {
        // Timestamp.valueOf reads those fields in the JVM default zone before they are formatted.
        return value == null ? null
                : DateTimeUtil.transformToString(Timestamp.valueOf(value));
    }
}
