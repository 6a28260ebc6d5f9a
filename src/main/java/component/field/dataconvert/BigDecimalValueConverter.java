/*
 * Maps any Number to a BigDecimal for saving and returns the stored BigDecimal unchanged on load.
 */
package component.field.dataconvert;

import java.math.BigDecimal;

public class BigDecimalValueConverter implements DataConverter<BigDecimal, Number> {

    @Override
    public BigDecimal convertValueForSave(Number value) {
        // A BigDecimal passes through as is, and other numbers go through toString. A Double 0.1
        // therefore becomes exactly 0.1, not its binary expansion, and null stays null.
        return value instanceof BigDecimal ? (BigDecimal) value : value != null ? new BigDecimal(value.toString()) : null;
    }

    @Override
    public Number convertValueForLoad(BigDecimal value) {
        return value;
    }
}
