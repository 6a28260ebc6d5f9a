/*
 * Gets the primary-key column of a load DAO by taking the first of its reported key fields, and
 * throws a RuntimeException when there are none.
 */
package utils;

import ru.cg.webbpm.modules.database.api.dao.ILoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.NonPageableLoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public final class QueryUtils {

	private QueryUtils() {
	}

	public static <T extends ILoadDao<? extends NonPageableLoadOptions>> EntityColumn getIdField(T loadDao) {
		return loadDao.getPkFields().stream().findFirst().orElseThrow(() -> new RuntimeException("Primary key does not exist"));
	}
}
