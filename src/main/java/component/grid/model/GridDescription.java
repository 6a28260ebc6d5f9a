/*
 * Pairs a grid's column descriptions with its sort descriptions; either list stays null if never
 * set.
 */
package component.grid.model;

import java.util.List;

import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class GridDescription {
    public List<ColumnDescription> columnDescriptions;

    public List<SortDescription> sortDescriptions;
}
