/*
 * Calendar counterpart for event loading that supports none of it. Both the column getter and the
 * converter getter throw, so the inherited convertValueForLoad throws as well.
 */
package component.field.loading;

import component.field.dataconvert.DataConverter;

import java.util.List;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class CalendarValueByContainer extends FieldValueByContainer<List<String>, List<String>> {

    @Override
    public EntityColumn getValueColumn() {
        throw new UnsupportedOperationException("On event value loading by column is not supported");
    }

    @Override
    protected DataConverter<List<String>, List<String>> getDataConverter() {
        throw new UnsupportedOperationException("On event data conversion is not supported");
    }

}
