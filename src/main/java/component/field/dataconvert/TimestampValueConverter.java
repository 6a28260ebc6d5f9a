/*
 * Converts date-time text to a Timestamp for saving and formats a Timestamp back to text on load,
 * both via DateTimeUtil.
 */
package component.field.dataconvert;

import java.sql.Timestamp;

import utils.DateTimeUtil;

public class TimestampValueConverter implements DataConverter<Timestamp, String> {

    @Override
    public Timestamp convertValueForSave(String value) {
        // Empty text saves as null. Unlike DateValueConverter, the parsed instant is kept as is,
        // with no UTC wall-time step.
        return value != null && !value.isEmpty() ?
                Timestamp.from(DateTimeUtil.transformToDate(value).toInstant()) : null;
    }

    @Override
    public String convertValueForLoad(Timestamp value) {
        if (value != null) {
            return DateTimeUtil.transformToString(value);
        }
        return null;
    }
}
