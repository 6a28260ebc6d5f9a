/*
 * Converts date text to a LocalDate for saving and a LocalDate back to text on load, both via
 * DateTimeUtil.
 */
package component.field.dataconvert;

import java.sql.Date;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import utils.DateTimeUtil;

public class LocalDateConverter implements DataConverter<LocalDate, String> {

    @Override
    public LocalDate convertValueForSave(String value) {
        // The parsed instant is taken in UTC before the time part is dropped, so the saved date is
        // the UTC calendar day.
        return value == null ? null
                : LocalDateTime.ofInstant(DateTimeUtil.transformToDate(value).toInstant(), ZoneOffset.UTC).toLocalDate();
    }

    @Override
    public String convertValueForLoad(LocalDate value) {
        // Wrapped as a java.sql.Date at local midnight so that DateTimeUtil can format it.
        return value == null ? null
                : DateTimeUtil.transformToString(Date.valueOf(value));
    }
}
