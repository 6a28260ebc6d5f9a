package jobs.grid;

import java.time.LocalDate;

import property.grid.Formatter;

/** A column formatter of the test page: hands a loaded date on as a LocalDate, as an application's formatter may. */
public class LocalDateFormatter implements Formatter<LocalDate, Object> {

    /**
     * Expects ISO text such as 2024-05-01; a null unit becomes "null" and fails to parse.
     */
    @Override
    public LocalDate format(Object unit) {
        return LocalDate.parse(String.valueOf(unit));
    }
}
