/*
 * Shows all authorities as a tree built from their dot-separated names. loadData loads the flat
 * list, and buildTree nests the name segments into sorted maps whose leaves hold authority ids.
 * processSubTree then walks those maps depth-first into tree grid rows: group rows for inner
 * segments and leaf rows keyed by authority id.
 */
package ru.cg.webbpm.user_management.custom;

import component.grid.utils.GridColumnIdUtils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import model.Filter;
import model.grid.TreeGridRow;
import model.grid.TreeGridRows;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;

import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.security.api.model.Authority;
import ru.cg.webbpm.modules.security.api.service.AuthorityService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.TreeGridService;

public class AuthorityTreeGridService extends Behavior implements TreeGridService {

    @Autowired
    private AuthorityService authorityService;

    @Override
    public void start() {
        // Deliberately skips the inherited start logic
    }

    @Secured("USER_MANAGEMENT.AUTHORITY.LIST")
    @Override
    public TreeGridRows loadData(String mainColumnName, boolean rootIdEqualParentId) {
        var flat = authorityService.get(new LoadOptions());
        var tree = buildTree(flat);

        var rows = new LinkedList<TreeGridRow>();
        processSubTree(tree, rows, 0);
        return new TreeGridRows(rows);
    }

    /**
     * Inner segments map to child maps, and each last segment maps to its authority id. For
     * example, X.Y.READ with id1 and X.Y.WRITE with id2 give {X={Y={READ=id1, WRITE=id2}}}.
     */
    private Map<String, Object> buildTree(Collection<Authority> flat) {
        // TreeMap keeps keys sorted, so sibling rows come out ordered by segment name at every
        // level.
        Map<String, Object> tree = new TreeMap<>();
        for (Authority authority : flat) {
            // split takes a regex, which is why the dot is escaped. A name with no dots becomes a
            // single leaf at the top level.
            var nodes = authority.name().split("\\.");
            var parent = tree;
            for (var i = 0; i < nodes.length - 1; i++) {
                var node = nodes[i];
                Map<String, Object> treeNode;
                try {
                    // If a prefix segment already holds an id, the cast fails and the whole load
                    // aborts with IllegalArgumentException. This happens, for example, when X.Y is
                    // processed before X.Y.C.
                    treeNode = (Map<String, Object>) parent.get(node);
                } catch (ClassCastException e) {
                    throw new IllegalArgumentException();
                }

                // The first name that passes through a segment creates its map, and later names
                // reuse it.
                if (treeNode == null) {
                    treeNode = new TreeMap<>();
                    parent.put(node, treeNode);
                }
                parent = treeNode;
            }
            var lastNode = nodes[nodes.length - 1];
            parent.put(lastNode, authority.id());
        }
        return tree;
    }

    /**
     * Each map entry becomes one row, added to the rows list of its parent's children store.
     * Nested maps recurse with level increased by one.
     */
    private void processSubTree(Map<String, Object> tree, List<TreeGridRow> rows, int level) {
        for (var entry : tree.entrySet()) {
            var row = new TreeGridRow();
            if (entry.getValue() instanceof Map) {
                row.put("name", entry.getKey());
                // Group rows get a random suffix after the segment name. Equal segment names under
                // different parents therefore get distinct uids, and these uids change on every
                // load.
                row.put(GridColumnIdUtils.ROW_UID, entry.getKey() + "_" + UUID.randomUUID().toString());

                processSubTree((Map<String, Object>) entry.getValue(), row.getChildrenStore(), level + 1);
            } else {
                row.put("name", entry.getKey());
                // Leaf rows use the authority id itself as their uid.
                row.put(GridColumnIdUtils.ROW_UID, entry.getValue());
            }
            rows.add(row);
        }
    }

    @Secured("USER_MANAGEMENT.AUTHORITY.LIST")
    @Override
    public TreeGridRows loadFilteredData(String mainColumnName, Filter[] filters, boolean loadChildren, boolean rootIdEqualParentId) {
        return null;
    }
}
