/* Stand-in for the platform's DeleteDao: deletes rows by primary key values or by filters. */
package ru.cg.webbpm.modules.database.api.dao;

import java.util.List;

import ru.cg.webbpm.modules.database.bean.Table;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;

public interface DeleteDao<T> {

    @SuppressWarnings("unchecked")
    void delete(Table table, T... pkValues);

    void delete(List<EntityFilter> filters);
}
