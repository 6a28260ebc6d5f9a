/* Stand-in for the platform's LoadDao: paged loads, loads by key, aggregates and counts over an entity graph. */
package ru.cg.webbpm.modules.database.api.dao;

import java.util.List;
import java.util.Set;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.bean.TableRowWithMultiColumn;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.AggregateFuncField;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public interface LoadDao extends ILoadDao<LoadOptions> {

    List<TableRow> load(Set<EntityColumn> columns);

    @Override
    List<TableRow> load(Set<EntityColumn> columns, LoadOptions loadOptions);

    TableRow loadAggregations(Set<AggregateFuncField> aggregateFuncFields, LoadOptions loadOptions);

    TableRowWithMultiColumn loadMultiFieldAggregations(Set<AggregateFuncField> aggregateFuncFields, LoadOptions loadOptions);

    List<TableRow> loadAggregations(Set<EntityColumn> columns, Set<AggregateFuncField> aggregateFuncFields,
                                    LoadOptions loadOptions);

    TableRow loadByPK(Set<EntityColumn> columns, Object... keyValues);

    TableRow loadByPK(Set<EntityColumn> columns, LoadOptions loadOptions, Object... keyValues);

    long getTotalRowCount(LoadOptions loadOptions);

    long getTotalRowCount(LoadOptions loadOptions, EntityColumn entityColumn);
}
