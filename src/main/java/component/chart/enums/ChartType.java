/*
 * Single-series chart types whose toString gives the lowercase name, so PIE prints as pie.
 */
package component.chart.enums;

public enum ChartType {
    LINE,
    PIE,
    DOUGHNUT,
    BAR;

    @Override
    public String toString() {
        switch (this.name()){
            case "LINE" : return "line";
            case "PIE" : return "pie";
            case "DOUGHNUT" : return "doughnut";
            case "BAR" : return "bar";
            // Reached only by a constant that has no case, which then prints in upper case.
            default:  return this.name();
        }
    }
}
