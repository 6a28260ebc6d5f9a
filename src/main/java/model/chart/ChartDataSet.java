/*
 * Fluent builder for one chart series: a label, data values, and background and border colors
 * stored as hex strings. Color arguments pass through colorToHex before being appended, while
 * generateBackgroundColors replaces the background colors with a random set. A main method
 * exercises the generator by printing a large batch.
 */
package model.chart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.ThreadLocalRandom;

import utils.ArrayUtils;

public class ChartDataSet {

    /**
     * The check is threshold > count, so a count of exactly 1,000 already takes the ArrayList path
     * and may hold repeats.
     */
    private final static int UNIQUE_COLORS_COUNT_THRESHOLD = 1_000;

    public String label;
    public Object[] data = new Object[0];
    public String[] backgroundColors = new String[0];
    public String[] borderColors = new String[0];

    public ChartDataSet withLabel(String label) {
        this.label = label;
        return this;
    }

    public ChartDataSet withData(Object data) {
        this.data = ArrayUtils.append(this.data, data);
        return this;
    }

    public ChartDataSet withData(Object... data) {
        this.data = ArrayUtils.concatenate(this.data, data);
        return this;
    }

    public ChartDataSet withBackgroundColor(Color backgroundColor) {
        this.backgroundColors = ArrayUtils.append(this.backgroundColors, colorToHex(backgroundColor));
        return this;
    }

    public ChartDataSet withBackgroundColors(Color... backgroundColors) {
        this.backgroundColors = ArrayUtils.concatenate(this.backgroundColors,
                Arrays.stream(backgroundColors)
                        .map(ChartDataSet::colorToHex)
                        .toArray(String[]::new));
        return this;
    }

    public ChartDataSet withBorderColor(Color borderColor) {
        this.borderColors = ArrayUtils.append(this.borderColors, colorToHex(borderColor));
        return this;
    }

    public ChartDataSet withBorderColors(Color... borderColors) {
        this.borderColors = ArrayUtils.concatenate(this.borderColors,
                Arrays.stream(borderColors)
                        .map(ChartDataSet::colorToHex)
                        .toArray(String[]::new));
        return this;
    }

    /**
     * Replaces, rather than extends, any background colors set earlier. For count 3 with the
     * HashSet, a drawn color equal to one already held is redrawn until three distinct strings
     * remain; a count of 0 or less yields an empty array. HashSet gives no particular order.
     */
    public ChartDataSet generateBackgroundColors(int count) {
        // below the threshold colors are kept unique, above it duplicates are allowed
        final Collection<String> colors = UNIQUE_COLORS_COUNT_THRESHOLD > count ? new HashSet<>() : new ArrayList<>();
        for (int i = 0; i < count; i++) {
            boolean isInserted = false;
            // With the ArrayList, add always returns true, so this loop runs once per color.
            while (!isInserted) {
                isInserted = colors.add(colorToHex(getRandomColor()));
            }
        }
        this.backgroundColors = colors.toArray(new String[0]);
        return this;
    }

    private static String colorToHex(Color color) {
        // getRGB packs alpha in the top byte; only the six hex digits of red, green and blue are
        // kept, e.g. opaque red gives "#ff0000", whatever the alpha.
        return String.format("#%06x", color.getRGB() & 0xFFFFFF);
    }

    /**
     * 6,502,500 is above the threshold, so the list path runs and repeated colors may be printed.
     */
    public static void main(String[] args) {
        ChartDataSet chartDataSet = new ChartDataSet();
        chartDataSet.generateBackgroundColors(6_502_500);
        Arrays.stream(chartDataSet.backgroundColors).forEach(System.out::println);
    }

    /**
     * nextInt(255) returns 0 to 254, so no channel reaches 255 and at most 255^3 = 16,581,375
     * distinct colors can occur.
     */
    private Color getRandomColor() {
        return new Color(ThreadLocalRandom.current().nextInt(255),
                ThreadLocalRandom.current().nextInt(255), ThreadLocalRandom.current().nextInt(255));
    }

}
