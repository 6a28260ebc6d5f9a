/*
 * Paged grid DAO whose loading and row counting come entirely from DefaultLoadDao.
 */
package dao;

import database.dao.DefaultLoadDao;

public class PagingGridDaoImpl extends DefaultLoadDao implements PagingGridDao {
}
