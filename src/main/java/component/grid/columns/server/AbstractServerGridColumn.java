package component.grid.columns.server;

import component.grid.columns.GridColumn;

/**
 * Компонент описывающий колонку в гриде.
 * <p>
 * Содержит данные о колонке.
 */
public abstract class AbstractServerGridColumn extends GridColumn {
}
