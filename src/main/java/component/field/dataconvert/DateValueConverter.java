/*
 * Turns date text into a java.util.Date for saving and formats a Date back to text on load, both
 * through DateTimeUtil.
 */
package component.field.dataconvert;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;

import utils.DateTimeUtil;

public class DateValueConverter implements DataConverter<Date, String> {

    @Override
    public Date convertValueForSave(String value) {
        // The parsed instant is read as a UTC wall-clock time and rebuilt with Timestamp.valueOf,
        // so the saved object is a Timestamp whose local fields equal the UTC fields of the parsed
        // date.
        return value == null ? null
                : Timestamp.valueOf(LocalDateTime.ofInstant(DateTimeUtil.transformToDate(value).toInstant(), ZoneOffset.UTC));
    }

    @Override
    public String convertValueForLoad(Date value) {
        if (value != null) {
            return DateTimeUtil.transformToString(value);
        }
        return null;
    }
}
