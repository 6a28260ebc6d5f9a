/* Stand-in for the platform's DefaultEntityGraph: graph nodes (tables under aliases), the bindings between them and the main node. */
package ru.cg.webbpm.modules.database.bean.entity_graph;

import java.util.ArrayList;
import java.util.List;

import ru.cg.webbpm.modules.database.bean.entity_graph.condition.ConditionGroup;

public class DefaultEntityGraph {

    private List<DefaultGraphNode> nodes = new ArrayList<>();
    private List<DefaultGraphBinding> bindings = new ArrayList<>();
    private int mainNodeIndex;
    private ConditionGroup conditionGroup;
    private DefaultGraphBinding[][] matrix;

    public DefaultEntityGraph() {
    }

    public DefaultEntityGraph(List<DefaultGraphNode> nodes, List<DefaultGraphBinding> bindings, int mainNodeIndex) {
        setNodes(nodes);
        setBindings(bindings);
        this.mainNodeIndex = mainNodeIndex;
    }

    public List<DefaultGraphNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<DefaultGraphNode> nodes) {
        this.nodes = new ArrayList<>(nodes);
        this.matrix = null;
    }

    public List<DefaultGraphBinding> getBindings() {
        return bindings;
    }

    public void setBindings(List<DefaultGraphBinding> bindings) {
        this.bindings = new ArrayList<>(bindings);
        this.matrix = null;
    }

    public int getMainNodeIndex() {
        return mainNodeIndex;
    }

    public void setMainNodeIndex(int mainNodeIndex) {
        this.mainNodeIndex = mainNodeIndex;
    }

    public DefaultGraphNode getMainNode() {
        return nodes.get(mainNodeIndex);
    }

    public ConditionGroup getConditionGroup() {
        return conditionGroup;
    }

    public void setConditionGroup(ConditionGroup conditionGroup) {
        this.conditionGroup = conditionGroup;
    }

    public DefaultGraphNode getNodeByIndex(int index) {
        return nodes.get(index);
    }

    public int getIndexByNode(DefaultGraphNode node) {
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i) == node) {
                return i;
            }
        }
        return -1;
    }

    /** The node with the given alias, or null. */
    public DefaultGraphNode getNodeByName(String alias) {
        for (DefaultGraphNode node : nodes) {
            if (node.getAlias() != null && node.getAlias().equals(alias)) {
                return node;
            }
        }
        return null;
    }

    /**
     * n x n over the node indices; matrix[i][j] is the binding in which node i holds the foreign
     * key (refOn) and node j is referenced (refTo). Each binding appears once.
     */
    public DefaultGraphBinding[][] getMatrix() {
        if (matrix == null) {
            DefaultGraphBinding[][] m = new DefaultGraphBinding[nodes.size()][nodes.size()];
            for (DefaultGraphBinding binding : bindings) {
                int on = getIndexByNode(getNodeByName(binding.getRefOnEntityName()));
                int to = getIndexByNode(getNodeByName(binding.getRefToEntityName()));
                if (on < 0 || to < 0) {
                    throw new IllegalStateException("Binding " + binding.getRefOnEntityName() + " -> "
                            + binding.getRefToEntityName() + " names a node that is not in the graph");
                }
                m[on][to] = binding;
            }
            matrix = m;
        }
        return matrix;
    }

    /** The binding in which a holds the foreign key to b, or null; the direction matters. */
    public DefaultGraphBinding getBindingExistBetween(DefaultGraphNode a, DefaultGraphNode b) {
        int i = getIndexByNode(a);
        int j = getIndexByNode(b);
        return i < 0 || j < 0 ? null : getMatrix()[i][j];
    }
}
