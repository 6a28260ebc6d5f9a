package dao.field;

import ru.cg.webbpm.modules.database.api.dao.SaveLoadDeleteDao;

/**
 * Интерфейс DAO для управления файлом вложения в базе данных
 */
public interface FileUploadDao extends SaveLoadDeleteDao {
}
