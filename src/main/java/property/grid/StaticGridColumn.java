/*
 * Describes a grid column keyed by a plain name instead of an entity column. getField and
 * getEntityColumns each convert name through GridUtils.toEntityColumn again on every call. With no
 * display type, getEntityColumns always yields a single-element set.
 */
package property.grid;

import java.util.Collection;
import java.util.Collections;

import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.AggregationFunction;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.Exclude;

import utils.GridUtils;

public class StaticGridColumn implements Column {

    @NotNull
    public String name; // имя мапы (объекта), заменяет EntityColumn при использовании статического грида
    public GridColumnType type;
    public String displayName;
    /**
     * This order is not part of StaticGridColumns.sortMapping, which always returns an empty map.
     */
    public SortOrder sortOrder;
    public Integer width;
    public boolean widthFixed;
    public boolean autoHeight;
    public boolean hidden;

    public AggregationFunction aggregationFunction;

    @Exclude
    public Formatter<?, ?> formatter;
    @Exclude
    public Formatter<?, ?> aggregationFormatter;
    @Exclude
    public Formatter<?, ?> exportFileFormatter;
    public boolean displayPopup;
    public boolean disableHiding;

    @Override
    public EntityColumn getField() {
        return GridUtils.toEntityColumn(name);
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Collection<EntityColumn> getEntityColumns() {
        // Same conversion as getField, wrapped as a one-element set.
        return Collections.singleton(GridUtils.toEntityColumn(name));
    }

    @Override
    public AggregationFunction getAggregationFunction() {
        return aggregationFunction;
    }

    @Override
    public Formatter<?, ?> getFormatter() {
        return formatter;
    }

    @Override
    public Formatter<?, ?> getAggregationFormatter() {
        return aggregationFormatter;
    }

    @Override
    public Formatter<?, ?> getExportFormatter() {
        return exportFileFormatter;
    }

}
