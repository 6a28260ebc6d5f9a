/* Stand-in for the platform's ILoadDao: a graph loader with its main-table primary key. */
package ru.cg.webbpm.modules.database.api.dao;

import java.util.List;
import java.util.Set;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.NonPageableLoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public interface ILoadDao<T extends NonPageableLoadOptions> {

    /** The main node's primary key columns. */
    Set<EntityColumn> getPkFields();

    String getDatasourceJndiName();

    List<TableRow> load(Set<EntityColumn> columns, T loadOptions);
}
