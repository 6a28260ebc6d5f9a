/*
 * Base for grid column components: it holds the column settings edited in the designer and copies
 * them into a ColumnDescription. Subclasses can override getDescription to add type-specific
 * fields after calling it.
 */
package component.grid.columns;

import component.grid.model.ColumnDescription;
import component.grid.model.PinnedType;

import ru.cg.webbpm.modules.database.bean.AggregationFunction;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.webkit.beans.Behavior;
import ru.cg.webbpm.packages.base.property.StringValue;

public abstract class GridColumn extends Behavior {
	public StringValue header;
	public StringValue cellClass;
	/**
	 * Shown in the editor only when displayPopup is not true.
	 */
	@Visible(predicate = "displayPopup != true")
	public String columnTooltip;
	public Integer width;
	public boolean widthFixed;
	public boolean autoHeight;
	public boolean hidden;
	public boolean sortable;
	public PinnedType pinned;
	public AggregationFunction aggregationFunction;
	public boolean displayPopup;
	public boolean suppressHeaderMenu;
	public boolean suppressColumnTooltip;

	/**
	 * Builds a fresh description each call; guid is the component's object id, so descriptions can
	 * be matched back to this column.
	 */
	public ColumnDescription getDescription() {
		ColumnDescription description = new ColumnDescription();
		description.guid = getObjectId();
		// StringValue properties are resolved through get() only when set, otherwise null is sent.
		description.header = header == null ? null : header.get();
		description.cellClass = cellClass == null ? null : cellClass.get();
		description.columnTooltip = columnTooltip;
		description.width = width;
		description.widthFixed = widthFixed;
		description.autoHeight = autoHeight;
		description.hidden = hidden;
		// Columns described here are never editable.
		description.editable = false;
		description.sortable = sortable;
		description.pinned = getPinned();
		description.aggregationFunction = aggregationFunction;
		description.displayPopup = displayPopup;
		description.suppressHeaderMenu = suppressHeaderMenu;
		description.suppressColumnTooltip = suppressColumnTooltip;
		return description;
	}

	/**
	 * Sends the pin side as the enum's toString in lower case, or null when unpinned.
	 */
	private String getPinned() {
		return pinned != null ? pinned.toString().toLowerCase() : null;
	}
}
