/*
 * Calendar DAO contract that takes load, save and delete from SaveLoadDeleteDao and adds nothing.
 */
package dao;

import ru.cg.webbpm.modules.database.api.dao.SaveLoadDeleteDao;

public interface CalendarDao extends SaveLoadDeleteDao {
}
