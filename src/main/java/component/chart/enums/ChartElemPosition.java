/*
 * Element positions whose text form is the lowercase constant name, so TOP prints as top.
 */
package component.chart.enums;

public enum ChartElemPosition {
    TOP,
    LEFT,
    RIGHT,
    BOTTOM;

    @Override
    public String toString() {
        return this.name().toLowerCase();
    }
}
