/* Stand-in for the platform's EntityGraphUtils: the order in which the nodes of a graph are saved. */
package ru.cg.webbpm.modules.database.api.entity_graph;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultEntityGraph;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphBinding;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphNode;

public final class EntityGraphUtils {

    private EntityGraphUtils() {
    }

    /**
     * Levels of nodes to save; the level popped first is saved first. A node's level is the length
     * of the longest chain of (non-cyclic) references leading out of it, so every referenced node
     * is saved before the nodes holding foreign keys to it. The lists are mutable.
     */
    public static Stack<List<DefaultGraphNode>> getEntitySaveStack(DefaultEntityGraph graph) {
        DefaultGraphBinding[][] matrix = graph.getMatrix();
        int n = matrix.length;
        int[] levels = new int[n];
        int maxLevel = 0;
        for (int i = 0; i < n; i++) {
            levels[i] = level(matrix, i, new boolean[n]);
            maxLevel = Math.max(maxLevel, levels[i]);
        }
        Stack<List<DefaultGraphNode>> stack = new Stack<>();
        for (int level = maxLevel; level >= 0; level--) {
            List<DefaultGraphNode> nodes = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                if (levels[i] == level) {
                    nodes.add(graph.getNodeByIndex(i));
                }
            }
            stack.push(nodes);
        }
        return stack;
    }

    private static int level(DefaultGraphBinding[][] matrix, int index, boolean[] onPath) {
        onPath[index] = true;
        int level = 0;
        for (int j = 0; j < matrix.length; j++) {
            DefaultGraphBinding binding = matrix[index][j];
            if (binding != null && !binding.isCyclic() && !onPath[j]) {
                level = Math.max(level, level(matrix, j, onPath) + 1);
            }
        }
        onPath[index] = false;
        return level;
    }
}
