/*
 * Grid row that keeps its child rows as a list inside its own map, under the INNER_NODES key.
 * getChildrenStore creates an empty LinkedList there on first access, and addChildren appends to
 * it.
 */
package model.grid;

import java.util.LinkedList;
import java.util.List;

public class TreeGridRow extends GridRow {
    public static final String INNER_NODES = "innerNodes";
    public static final String SHOW_CHILDREN = "showChildren";

    @SuppressWarnings("unused")
    public void setChildren(List<TreeGridRow> children) {
        put(INNER_NODES, children);
    }

    public void addChildren(List<TreeGridRow> children) {
        if (children == null || children.isEmpty()) {
            return;
        }
        List<TreeGridRow> existingChildren = getChildrenStore();
        // getChildrenStore creates the list when the key is absent, so this branch runs only when
        // INNER_NODES was put with a null value.
        if (existingChildren == null) {
            put(INNER_NODES, children);
        } else {
            existingChildren.addAll(children);
        }
    }

    public List<TreeGridRow> getChildrenStore() {
        if (!containsKey(INNER_NODES)) {
            put(INNER_NODES, new LinkedList<>());
        }
        //noinspection unchecked
        return (List<TreeGridRow>) get(INNER_NODES);
    }
}
