/* Stand-in for the platform's GraphNodeValues: a graph node with values of its columns. */
package ru.cg.webbpm.modules.database.api.bean;

import java.util.List;

import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphNode;

public class GraphNodeValues {

    private final DefaultGraphNode defaultGraphNode;
    private final List<TableFieldData> values;

    public GraphNodeValues(DefaultGraphNode defaultGraphNode, List<TableFieldData> values) {
        this.defaultGraphNode = defaultGraphNode;
        this.values = values;
    }

    public DefaultGraphNode getDefaultGraphNode() {
        return defaultGraphNode;
    }

    public List<TableFieldData> getValues() {
        return values;
    }
}
