/*
 * A filter component whose filtered column is the fixed entity and column named by its two
 * configured strings. The EntityColumn is built anew on each call.
 */
package ru.cg.webbpm.user_management;

import component.field.persist.filter.AbstractGraphFilterComponent;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class StaticFilterControl extends AbstractGraphFilterComponent<Object, Object> {

    @NotNull
    public String entity;
    @NotNull
    public String column;

    @Override
    public EntityColumn getColumnForFilter() {
        return UserManagementUtils.column(entity, column);
    }
}
