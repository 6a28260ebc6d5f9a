/*
 * Default-value behavior for a calendar field holding a list of strings. Only BY_SERVICE loading
 * is usable, because asking for a column throws.
 */
package component.field.loading;

import java.util.List;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class CalendarDefaultValue extends FieldDefaultValue<List<String>> {

    @Override
    public EntityColumn getDefaultValueColumn() {
        throw new UnsupportedOperationException("Default value loading by column is not supported");
    }

}
