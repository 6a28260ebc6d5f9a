/* Stand-in for the platform's EmptyEntityAction enum: what saving does with a graph node that got no values of its own. */
package ru.cg.webbpm.modules.database.bean.entity_graph;

public enum EmptyEntityAction {
    SAVE,
    IGNORE_OR_DELETE,
    IGNORE_OR_DELETE_IF_ONLY_FK_VALUES_PRESENT
}
