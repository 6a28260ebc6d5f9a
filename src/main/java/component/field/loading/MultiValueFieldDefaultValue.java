/*
 * Default-value behavior for a multi value field holding an Object array. The column getter
 * throws, so only BY_SERVICE loading applies.
 */
package component.field.loading;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class MultiValueFieldDefaultValue extends FieldDefaultValue<Object[]> {

    @Override
    public EntityColumn getDefaultValueColumn() {
        throw new UnsupportedOperationException("Default value loading by column is not supported in multi value field");
    }

}
