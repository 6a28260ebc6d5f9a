package ru.cg.webbpm.user_management;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

/**
 * Builds EntityColumn keys so components and services compare columns consistently.
 */
public final class UserManagementUtils {

    public static EntityColumn column(String entity, String column) {
        return new EntityColumn(entity, column);
    }

}
