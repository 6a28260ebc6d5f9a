/*
 * An aggregating grid whose row identity and total count use a configured natural-key column
 * instead of the default id column.
 */
package service;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class AggregatingGridWithNaturalKeyIdService extends AggregatingColumnsGridV2Service {

    /**
     * Required column taken from the grid's graph source; it is returned as the id column for both
     * the row load and the count.
     */
    @GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF_AND_CLOSEST_ANCESTOR)
    @NotNull
    public EntityColumn naturalKeyEntityColumn;

    @Override
    protected EntityColumn getIdEntityColumn() {
        return naturalKeyEntityColumn;
    }
}
