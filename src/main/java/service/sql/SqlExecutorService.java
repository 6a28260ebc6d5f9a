package service.sql;

import bpmn.handler.sql_handler.SQLParameters;

import java.sql.SQLException;
import java.util.List;

/**
 * Соержит методы для выполнения sql-запросов различных типов
 */
public interface SqlExecutorService {

    /**
     * Множество всех значений первой записи, полученной в результате выполнения SELECT запроса или вставленные первичные ключи
     * для INSERT запроса или пустой список для всех остальных типов запросов
     */
    List<?> executeSql(String sql, Object[] parameters) throws SQLException;

    /**
     * Отдельное значение полученное в результате выполнения SELECT запроса за одну запись (если записей больше то выбрасывает Exception)
     */
    List<?> executeSelect(SQLParameters parameters);

    /**
     * Множество всех полученных в результате выполнения SELECT запроса записей
     */
    List<?> executeSelectList(SQLParameters parameters);

    /**
     * Множество вставленных первичных ключей для данной записи для INSERT запроса
     */
    List<?> executeInsert(SQLParameters parameters) throws SQLException;

    /**
     * Обновляет записи в БД в соответствии с переданными параметрами sql запроса
     */
    void executeUpdate(SQLParameters parameters);

    /**
     * Удаляет записи в БД в соответствии с переданными параметрами sql запроса
     */
    void executeDelete(SQLParameters parameters);

    /**
     * Обрабатывает запрос при неизвестном его типе. Если запрос возвращает записи, возвращает их все;
     * иначе возвращает сгенерированные ключи первой вставленной записи.
     */
    List<?> executeUnknownQuery(SQLParameters parameters) throws SQLException;
}
