/* Stand-in for the platform's NonPageableLoadDao: a loader without paging. */
package ru.cg.webbpm.modules.database.api.dao;

import ru.cg.webbpm.modules.database.api.dao.option.NonPageableLoadOptions;

public interface NonPageableLoadDao extends ILoadDao<NonPageableLoadOptions> {
}
