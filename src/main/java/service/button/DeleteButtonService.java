package service.button;

import java.util.Collection;

/**
 * Button service for delete selected rows
 */
public interface DeleteButtonService<T>
{
	/**
	 * Deletes the rows whose ids are given.
	 */
	void delete(Collection<T> ids);
}
