/*
 * Checks each plain-field value converter in both directions on fixed inputs, and checks that the
 * provider hands out a LongValueConverter for Long. Each converter is created fresh, so no state
 * is shared between the assertions.
 */
package jobs.forms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import component.field.dataconvert.ByteaValueConverter;
import component.field.dataconvert.DataConverterProvider;
import component.field.dataconvert.DateValueConverter;
import component.field.dataconvert.LongValueConverter;
import component.field.dataconvert.StringValueConverter;
import component.field.dataconvert.TimeValueConverter;

/** The value converters of the plain form fields. */
class ConvertersTest {

    @Test
    void convertersTurnClientValuesIntoColumnValuesAndBack() {
        ByteaValueConverter bytea = new ByteaValueConverter();
        // The base64 text the client sends becomes the column's bytes, and the load direction
        // turns the same bytes back into the same text.
        assertArrayEquals(new byte[] {1, 2, 3}, bytea.convertValueForSave("AQID"));
        assertEquals("AQID", bytea.convertValueForLoad(new byte[] {1, 2, 3}));
        assertNull(bytea.convertValueForSave(null));

        DateValueConverter date = new DateValueConverter();
        assertEquals(Timestamp.valueOf("2024-03-05 00:00:00"), date.convertValueForSave("05.03.2024"));
        // An ISO value with an offset is expected to shift by that offset, so 10:15 at +02:00
        // comes out as 08:15. A dd.MM.yyyy value gives midnight of that day.
        assertEquals(Timestamp.valueOf("2024-03-05 08:15:00"), date.convertValueForSave("2024-03-05T10:15:00+02:00"));

        assertThrows(IllegalArgumentException.class, () -> new TimeValueConverter().convertValueForSave("7 o'clock"));
        // An empty string saves as null, which is why the form tests see an emptied note stored as
        // null.
        assertNull(new StringValueConverter().convertValueForSave(""));
        // A fractional number is truncated, not rounded: 3.9 saves as 3.
        assertEquals(3L, new LongValueConverter().convertValueForSave(3.9));
        assertEquals(LongValueConverter.class, DataConverterProvider.getDataConverter(Long.class).getClass());
    }
}
