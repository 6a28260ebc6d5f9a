/* Stand-in for the platform's EntityFilter: "column <operation> value"; a collection value is matched element-wise joined by multiValueOperator (IN/NOT_IN take it whole). */
package ru.cg.webbpm.modules.database.bean.filter;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.condition.Operator;

public class EntityFilter {

    private Object value;
    private FilterOperation filterOperation;
    private EntityColumn entityColumn;
    private Operator multiValueOperator = Operator.OR;

    public EntityFilter() {
    }

    public EntityFilter(Object value, FilterOperation filterOperation, EntityColumn entityColumn) {
        this.value = value;
        this.filterOperation = filterOperation;
        this.entityColumn = entityColumn;
    }

    public EntityFilter(Object value, FilterOperation filterOperation, EntityColumn entityColumn,
                        Operator multiValueOperator) {
        this(value, filterOperation, entityColumn);
        setMultiValueOperator(multiValueOperator);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public FilterOperation getFilterOperation() {
        return filterOperation;
    }

    public void setFilterOperation(FilterOperation filterOperation) {
        this.filterOperation = filterOperation;
    }

    public EntityColumn getEntityColumn() {
        return entityColumn;
    }

    public void setEntityColumn(EntityColumn entityColumn) {
        this.entityColumn = entityColumn;
    }

    public Operator getMultiValueOperator() {
        return multiValueOperator;
    }

    public void setMultiValueOperator(Operator multiValueOperator) {
        this.multiValueOperator = multiValueOperator == null ? Operator.OR : multiValueOperator;
    }
}
