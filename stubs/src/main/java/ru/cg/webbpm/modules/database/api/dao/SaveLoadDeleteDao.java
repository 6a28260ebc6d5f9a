/* Stand-in for the platform's SaveLoadDeleteDao: load, save and delete over one entity graph. */
package ru.cg.webbpm.modules.database.api.dao;

public interface SaveLoadDeleteDao extends LoadDao, SaveDao, DeleteDao<Object> {
}
