package component.grid.columns.client;

import component.grid.columns.GridColumn;

/**
 * Компонент описывающий колонку в гриде, только для просмотра.
 */
public class ReadonlyClientGridColumn extends GridColumn {
}
