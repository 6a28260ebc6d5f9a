/*
 * Event-loading behavior for a multi value field that supports none of it. The value column getter
 * and the converter getter both throw, so the inherited load conversion throws as well.
 */
package component.field.loading;

import component.field.dataconvert.DataConverter;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class MultiValueFieldValueByContainer extends FieldValueByContainer<Object[], Object[]> {

    @Override
    public EntityColumn getValueColumn() {
        throw new UnsupportedOperationException("On event value loading by column is not supported in multi value field");
    }

    @Override
    protected DataConverter<Object[], Object[]> getDataConverter() {
        throw new UnsupportedOperationException("On event data conversion is not supported in multi value field");
    }

}
