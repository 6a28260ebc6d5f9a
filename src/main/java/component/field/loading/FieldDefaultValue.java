/*
 * Base behavior for a field's default value, with the source chosen by loadType. BY_COLUMN
 * subclasses expose a column through getDefaultValueColumn, while BY_SERVICE delegates to the
 * configured FieldDefaultValueService.
 */
package component.field.loading;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.field.FieldDefaultValueService;

public abstract class FieldDefaultValue<T> extends Behavior {

    public LoadType loadType;

    @NotNull(predicate = "loadType == LoadType.BY_SERVICE")
    @Visible(predicate = "loadType == LoadType.BY_SERVICE")
    public FieldDefaultValueService<T> service;

    public abstract EntityColumn getDefaultValueColumn();

    /**
     * loadType is checked first, so a behavior set to BY_COLUMN, or with no loadType at all, fails
     * with a message naming that type instead of reaching the service.
     */
    public T loadDefaultValueByService() {
        if (loadType != LoadType.BY_SERVICE) {
            throw new RuntimeException("Incorrect loadType "+loadType+" for service loading");
        }
        return service.loadDefaultValue();
    }

}
