/*
 * Shared helpers for chart dataset services. They produce random, distinct hex background colors
 * and read one column's formatted value out of a loaded table row. Subclasses call these while
 * turning query rows into chart points or slices.
 */
package component.chart.service.impl;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import property.grid.Formatter;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

import service.BehaviorWithGraphFilter;

import utils.GridUtils;

public abstract class AbstractChartDatasetService extends BehaviorWithGraphFilter {

    /**
     * Adds count new distinct colors to existingColors in place and returns every color in the set,
     * old and new; HashSet order is not insertion order.
     */
    protected String[] generateBackgroundColors(Set<String> existingColors, int count) {
        // Each pass of the outer loop grows the set by exactly one color. The inner loop redraws
        // whenever add returns false because the hex string is already present.
        for (int i = 0; i < count; i++) {
            boolean isInserted = false;
            while (!isInserted) {
                Color color = getRandomColor();
                isInserted = existingColors.add(colorToHex(color));
            }
        }
        return existingColors.toArray(new String[0]);
    }

    protected String[] generateBackgroundColors(int count) {
        return generateBackgroundColors(new HashSet<>(), count);
    }

    protected static String colorToHex(Color color) {
        // getRGB packs alpha into the top byte, and these colors are opaque, so the hex string
        // always has eight digits. substring(2) drops the alpha pair: pure red gives ffff0000,
        // which becomes #ff0000.
        return "#" + Integer.toHexString(color.getRGB()).substring(2);
    }

    protected Color getRandomColor() {
        // Each channel is drawn from 0 to 254, because the bound passed to nextInt is exclusive.
        return new Color(
                ThreadLocalRandom.current().nextInt(255),
                ThreadLocalRandom.current().nextInt(255),
                ThreadLocalRandom.current().nextInt(255)
        );
    }

    protected Object getAxesValue(TableRow tableRow, EntityColumn column, Formatter<Object, Object> formatter) {
        // The raw value is looked up by the column object itself, then passed with the formatter
        // to GridUtils.
        Object value = tableRow.getColumnToDataMap().get(column);
        return GridUtils.getFormattedValue(value, formatter);
    }

}
