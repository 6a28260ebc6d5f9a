package component.chart.dto;

/**
 * One Chart.js point: x is the formatted label value, y the formatted data value.
 */
public class ChartPointDto {
    /**
     * Object, so a point can hold a number, text or date as formatted. No type is checked.
     */
    public Object x;
    public Object y;

    public ChartPointDto(Object x, Object y) {
        this.x = x;
        this.y = y;
    }

    public Object getX() {
        return x;
    }

    public void setX(Object x) {
        this.x = x;
    }

    public Object getY() {
        return y;
    }

    public void setY(Object y) {
        this.y = y;
    }
}
