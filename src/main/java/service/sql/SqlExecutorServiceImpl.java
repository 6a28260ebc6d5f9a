/*
 * Runs SQL text with positional parameters through one jOOQ context, taken after construction from
 * the data source named by datasourceJndiName. executeSql picks a method by query type. Selects go
 * through jOOQ fetch, and updates and deletes through jOOQ execute with row-count logging. Inserts
 * and unknown queries go through a plain JDBC statement on a connection borrowed from the
 * context's connection provider. Results come back as lists: the column values of one row, one
 * Object[] per row, or generated key values.
 */
package service.sql;

import bpmn.handler.sql_handler.SQLHandlerUtils;
import bpmn.handler.sql_handler.SQLParameters;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;

import org.jooq.DSLContext;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.SQLDialect;
import org.jooq.exception.DataAccessException;
import org.jooq.impl.DefaultDataType;
import org.jooq.tools.LoggerListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import ru.cg.webbpm.modules.core.runtime.api.context.ExecutionContextHelper;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;

import utils.SqlQueryUtils;

/**
 * Реализует сервис для выполения sql-запросов различных типов в зависимости от содержимого переданных параметров SQLParameters
 */
@Component
public class SqlExecutorServiceImpl implements SqlExecutorService {
    private static final Logger logger = LoggerFactory.getLogger(LoggerListener.class);

    /**
     * Null until initDsl runs after construction; every query method uses it.
     */
    private DSLContext dsl;
    private final DslProvider dslProvider;
    /**
     * Read only in initDsl, so it must be set before the post-construct step runs; a name that
     * yields no context fails bean creation.
     */
    public String datasourceJndiName;
    @Autowired
    protected ExecutionContextHelper executionContextHelper;

    @Autowired
    public SqlExecutorServiceImpl(DslProvider dslProvider) {
        this.dslProvider = dslProvider;
    }

    @PostConstruct
    private void initDsl(){
        dsl = dslProvider.getDslContext(datasourceJndiName);

        if (dsl == null) {
            throw new RuntimeException("Couldn't get dslContext with datasourceJndiName = " + datasourceJndiName);
        }
    }
    @Override
    @Transactional
    public List<?> executeSql(String sql, Object[] parameters) throws SQLException {
        SQLParameters sqlParameters = new SQLParameters();
        sqlParameters.setSql(sql);
        sqlParameters.setSqlParameters(parameters);

        // SELECT returns the single-row value list and INSERT returns its keys. UPDATE and DELETE
        // fall through to the empty list, as does any other type, which is not run at all.
        switch (SqlQueryUtils.queryType(sql)) {
            case SELECT : return executeSelect(sqlParameters);

            case INSERT : return executeInsert(sqlParameters);

            case UPDATE : executeUpdate(sqlParameters); break;

            case DELETE : executeDelete(sqlParameters); break;

            default: break;
        }

        return Collections.EMPTY_LIST;
    }

    @Override
    @Transactional
    public List<?> executeSelect(SQLParameters parameters) {
        Result<Record> result = executeSelectRaw(parameters);
        // More than one row throws here. An empty result gives an empty list.
        if (result.size() > 1) {
            String message = String.format("Query \"%s\" with arguments %s returned more than one row.",
                    parameters.getSql(), Arrays.toString(parameters.getSqlParameters()));
            throw new IllegalStateException(message);
        }
        if (result.isEmpty()) {
            return Collections.emptyList();
        }
        // Exactly one row here. Its values are copied by column index, so a row of three columns
        // gives a three-element list.
        Record row = result.get(0);

        List<Object> results = new ArrayList<>();
        for (int i = 0; i < row.size(); i++) {
            results.add(row.getValue(i));
        }
        return results;
    }

    @Override
    @Transactional
    public List<?> executeSelectList(SQLParameters parameters) {
        Result<Record> result = executeSelectRaw(parameters);

        List<Object> results = new ArrayList<>();
        for (Record record: result) {
            // Each element is a whole record as an Object[] in column order; an empty result gives
            // an empty list.
            results.add(record.intoArray());
        }
        return results;
    }

    @Override
    @Transactional
    public List<?> executeInsert(SQLParameters parameters) throws SQLException {
        // Goes through the JDBC path, so an insert that itself returns rows yields those rows
        // instead of keys.
        return executeUnknownQuery(parameters);
    }

    @Override
    @Transactional
    public void executeUpdate(SQLParameters parameters) {
        // execute returns the affected-row count; zero is only logged as a warning, not treated as
        // an error.
        int affectedRows = dsl.query(parameters.getSql(), parameters.getSqlParameters()).execute();
        if (affectedRows == 0) {
            logger.warn("No rows affected by update {} with parameters {}", parameters.getSql(), Arrays.toString(parameters.getSqlParameters()));
        } else {
            logger.info("Updated {} rows", affectedRows);
        }
    }

    @Override
    @Transactional
    public void executeDelete(SQLParameters parameters) {
        int affectedRows = dsl.query(parameters.getSql(), parameters.getSqlParameters()).execute();
        if(affectedRows == 0) {
            logger.warn("No rows affected by delete {} with parameters {}", parameters.getSql(), Arrays.toString(parameters.getSqlParameters()));
        } else {
            logger.info("Deleted {} rows", affectedRows);
        }
    }

    @Override
    @Transactional
    public List<?> executeUnknownQuery(SQLParameters parameters) throws SQLException {
        // Acquired outside the try, so a failure here is not wrapped. Once acquired, the
        // connection is always released in finally, after the statement has been closed.
        Connection connection = dsl.configuration().connectionProvider().acquire();
        try (PreparedStatement statement = connection.prepareStatement(parameters.getSql(), Statement.RETURN_GENERATED_KEYS)) {
            setParameters(statement, parameters, connection);
            // Rendered with values inlined only for the debug log; the statement actually run is
            // the prepared one with bound parameters.
            String query = dsl.renderInlined(dsl.query(parameters.getSql(), parameters.getSqlParameters()));
            String executionContext = "\n with Execution Context: \n" + executionContextHelper.getExecutionContext();
            logger.debug("Executing query " + query + executionContext);
            // The boolean result is not used. getResultSet returns null when the first result is
            // an update count, and that selects the generated-keys branch.
            statement.execute();

            ResultSet resultSet = statement.getResultSet();
            if(resultSet != null) {
                List<Object> results = new ArrayList<>();
                ResultSetMetaData metaData = resultSet.getMetaData();

                while (resultSet.next()) {
                    Object[] row = new Object[metaData.getColumnCount()];
                    for (int i = 0; i < metaData.getColumnCount(); i++) {
                        // JDBC columns are 1-based while the row array is 0-based, so column 1
                        // lands in row[0].
                        row[i] = resultSet.getObject(i + 1);
                    }
                    results.add(row);
                }

                return results;

            } else {
                return getGeneratedKeys(statement, parameters.getSql());
            }
        } catch (SQLException e) {
            StringBuilder sb = new StringBuilder("Failed to execute SQL query. SQL: \"")
                    .append(parameters.getSql())
                    .append("\"");
            if (parameters.getSqlParameters() != null && parameters.getSqlParameters().length > 0) {
                String parametersStr = Arrays.toString(parameters.getSqlParameters());
                sb.append(", with parameters: ").append(parametersStr);
            }
            // Any SQLException from binding, executing or reading results leaves as jOOQ's
            // unchecked DataAccessException. It carries the SQL text and, when there are any, the
            // parameters.
            throw new DataAccessException(sb.toString(), e);
        } finally {
            dsl.configuration().connectionProvider().release(connection);
        }
    }

    /**
     * Выставляет параметры в PreparedStatement для выполнения запроса
     * @param statement PreparedStatement, в который нужно установить параметры
     * @param parameters Параметры для выполнения запроса
     * @param connection Соединение
     * @throws SQLException При проблемах на уровне БД
     */
    private void setParameters(PreparedStatement statement, SQLParameters parameters, Connection connection) throws SQLException {
        // Parameter i goes to JDBC index i + 1, so parameters must follow the order of the
        // placeholders.
        for (int i = 0; i < parameters.getSqlParameters().length; i++) {
            Object parameter = parameters.getSqlParameters()[i];
            if(parameter == null){
                statement.setObject(i + 1, null);
            } else if(SQLHandlerUtils.isArrayExceptBytesArray(parameter)){
                Object[] castParameter = (Object[]) parameter;
                SQLDialect dialect = dsl.configuration().dialect();
                // The SQL element type name comes from the dialect's data type for the array's
                // component class, so a String[] gets the dialect's name for String.
                String typeName = DefaultDataType.getDataType(dialect, castParameter.getClass().getComponentType()).getTypeName();
                Array arrayOf = connection.createArrayOf(typeName, castParameter);
                statement.setArray(i + 1, arrayOf);
            } else {
                statement.setObject(i + 1, parameter);
            }
        }
    }

    /**
     * Возвращает список сгенерированных ключей из PreparedStatement
     * @param statement Statement, запрос из которого мы выполняем
     * @param sql текст выполненного запроса, для предупреждения
     * @return список сгенерированных ключей
     * @throws SQLException При проблемах на уровне БД
     */
    private List<Object> getGeneratedKeys(PreparedStatement statement, String sql) throws SQLException {
        List<Object> generatedKeys = new ArrayList<>();
        try (ResultSet rs = statement.getGeneratedKeys()) {
            // Only the first key row is read, so a statement that generates keys for several rows
            // still returns just the first row's values. No key row gives an empty list and a
            // warning.
            if (rs.next()) {
                for (int i = 0; i < rs.getMetaData().getColumnCount(); i++) {
                    generatedKeys.add(rs.getObject(i + 1));
                }
            } else {
                logger.warn("No generated keys returned for query {}", sql);
            }
        }

        return generatedKeys;
    }

    /**
     * Исполняет и выбирает данные запроса
     * @param parameters Параметры исполнения запроса
     * @return Данные запроса
     */
    private Result<Record> executeSelectRaw(SQLParameters parameters) {
        // Fetches every row into memory; the callers decide how many rows are allowed.
        return dsl.resultQuery(parameters.getSql(), parameters.getSqlParameters()).fetch();
    }
}
