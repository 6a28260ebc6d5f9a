/*
 * Binds a persist component to one fixed entity column, named by its two configured strings, and
 * gives the configured converter to the base class for value conversion.
 */
package ru.cg.webbpm.user_management;

import component.field.dataconvert.DataConverter;
import component.field.persist.AbstractGraphPersistComponent;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class ComponentWithStaticColumn extends AbstractGraphPersistComponent<Object, Object> {

    @NotNull
    public String entity;
    @NotNull
    public String column;

    @NotNull
    public DataConverter<Object, Object> dataConverter;

    @Override
    protected DataConverter<Object, Object> getDataConverter() {
        return dataConverter;
    }

    /**
     * Builds a new EntityColumn from the current entity and column values on each call.
     */
    @Override
    public EntityColumn getEntityColumn() {
        return UserManagementUtils.column(entity, column);
    }

}
