/*
 * Holds one grid column's settings as plain public fields on a model class; it has no logic, so
 * the code that reads and writes these fields decides what they mean.
 */
package component.grid.model;

import ru.cg.webbpm.modules.database.bean.AggregationFunction;
import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class ColumnDescription {
    public String guid;
    public String header;
    public String cellClass;
    public String columnTooltip;
    /**
     * Width is a boxed Integer and may be null, while every boolean flag defaults to false when
     * unset.
     */
    public Integer width;
    public boolean widthFixed;
    public boolean autoHeight;
    public boolean hidden;
    public boolean editable;
    public boolean sortable;
    /**
     * Pinned is kept as a String here, not as the PinnedType enum.
     */
    public String pinned;
    public AggregationFunction aggregationFunction;
    public boolean displayPopup;
    public String javaType;
    public boolean disableHiding;
    public boolean suppressHeaderMenu;
    public boolean suppressColumnTooltip;
}
