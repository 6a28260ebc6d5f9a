/*
 * Chart types for multi-series data; toString maps HORIZONTAL_BAR to the camel-case horizontalBar
 * and the others to lowercase.
 */
package component.chart.enums;

public enum MultiChartType {
    LINE,
    BAR,
    HORIZONTAL_BAR;

    @Override
    public String toString() {
        switch (this.name()) {
            case "LINE":
                return "line";
            case "BAR":
                return "bar";
            case "HORIZONTAL_BAR":
                return "horizontalBar";
            default:
                // A constant added without a matching case makes toString throw instead of
                // returning a name.
                throw new IllegalArgumentException(name() + " not defined in toString() method");
        }
    }
}
