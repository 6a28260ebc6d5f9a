/*
 * Rounds a number to a set count of decimal places for number grid columns and returns the result
 * as a Double; a null input or negative decimals yields null.
 */
package custom.grid.formatter;

import component.editablegrid.columns.NumberFieldGridColumn;

import property.grid.Formatter;

import ru.cg.webbpm.modules.standard_annotations.scopes.AnalyticalScope;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

@AnalyticalScope(NumberFieldGridColumn.class)
public class DoubleRoundingFormatter implements Formatter<Number, Number> {
    /**
     * Must be set; a negative value makes format return null rather than divide by a fraction.
     */
    @NotNull
    public int decimals;

    @Override
    public Number format(final Number value) {
        if (value == null || decimals < 0) {
            return null;
        }

        // For example, decimals=2 gives scale=100, and 3.14159 becomes round(314.159)=314, then
        // 314/100=3.14.
        final int scale = (int) Math.pow(10, decimals);
        // The 1d factor forces double division; with long division 314/100 would give 3.
        // Math.round rounds half up, so with decimals 0, 2.5 gives 3 and -2.5 gives -2.
        return (1d * Math.round(value.doubleValue() * scale)) / scale;
    }
}
