/*
 * Deletes the selected rows of one configured table: the collection of ids is turned into an array
 * and passed, in one call, to the injected delete DAO.
 */
package service.button;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.database.api.DatabaseStructureManager;
import ru.cg.webbpm.modules.database.api.dao.DeleteDao;
import ru.cg.webbpm.modules.database.bean.Table;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class DeleteButtonServiceImpl implements DeleteButtonService<Object>
{
	@NotNull
	public Table table;

	public DeleteDao<Object> deleteDao;

	@Autowired
	protected DatabaseStructureManager databaseStructureManager;

	@Override
	public void delete(Collection<Object> ids)
	{
		// The ids reach the DAO in the collection's iteration order.
		deleteDao.delete(table, ids.toArray());
	}
}
