/* Stand-in for the platform's DatabaseStructureManager: tables, columns with their Java types, primary and unique keys, read from PostgreSQL's catalog. */
package ru.cg.webbpm.modules.database.api;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jooq.DSLContext;
import org.jooq.Record;
import org.jooq.Result;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.bean.QueryTable;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.metadata.Column;
import ru.cg.webbpm.modules.database.bean.metadata.Database;
import ru.cg.webbpm.modules.database.bean.metadata.Table;

@Component
public class DatabaseStructureManager {

    private static final String COLUMNS_SQL =
            "select a.attname, t.typname, t.typtype, t.typcategory, e.typname"
            + " from pg_attribute a"
            + " join pg_type t0 on t0.oid = a.atttypid"
            + " join pg_type t on t.oid = case when t0.typtype = 'd' then t0.typbasetype else t0.oid end"
            + " left join pg_type e on e.oid = t.typelem and t.typcategory = 'A'"
            + " where a.attrelid = to_regclass(quote_ident(coalesce(?::text, current_schema())) || '.' || quote_ident(?::text))"
            + " and a.attnum > 0 and not a.attisdropped"
            + " order by a.attnum";

    private static final String KEYS_SQL =
            "select i.indexrelid::int8, i.indisprimary, a.attname"
            + " from pg_index i"
            + " join pg_attribute a on a.attrelid = i.indrelid and a.attnum = any(i.indkey)"
            + " where i.indrelid = to_regclass(quote_ident(coalesce(?::text, current_schema())) || '.' || quote_ident(?::text))"
            + " and i.indisunique and i.indpred is null and i.indexprs is null"
            + " order by i.indexrelid, array_position(i.indkey::int2[], a.attnum)";

    private final DslProvider dslProvider;
    private final Map<String, Table> tables = new ConcurrentHashMap<>();

    @Autowired
    public DatabaseStructureManager(DslProvider dslProvider) {
        this.dslProvider = dslProvider;
    }

    public Database getDatabase() {
        return new Database(this::getTable);
    }

    /** The table or view, read once from the catalog and then kept; empty when it does not exist. */
    public Optional<Table> getTable(String schemaName, String tableName) {
        String key = schemaName + "." + tableName;
        Table table = tables.get(key);
        if (table == null) {
            table = readTable(schemaName, tableName);
            if (table != null) {
                tables.put(key, table);
            }
        }
        return Optional.ofNullable(table);
    }

    /** The primary key columns in key order, with entity = the table's alias; empty when none. */
    public List<EntityColumn> getTablePrimaryKeyFields(QueryTable queryTable) {
        List<EntityColumn> result = new ArrayList<>();
        getTable(queryTable.getSchemaName(), queryTable.getName())
                .map(Table::getPrimaryKey)
                .ifPresent(pk -> pk.forEach(column ->
                        result.add(new EntityColumn(queryTable.getAlias(), column.getName(), column.getType()))));
        return result;
    }

    /** Column-name sets of the primary key, unique constraints and unique indexes; empty when none. */
    public Set<Set<String>> getUniqueConstraintColumns(QueryTable queryTable) {
        return getTable(queryTable.getSchemaName(), queryTable.getName())
                .map(Table::getUniqueKeys)
                .orElseGet(HashSet::new);
    }

    private Table readTable(String schemaName, String tableName) {
        DSLContext dsl = dslProvider.getDslContext(null);
        Result<Record> columnRows = dsl.resultQuery(COLUMNS_SQL, schemaName, tableName).fetch();
        if (columnRows.isEmpty()) {
            return null;
        }
        Map<String, Column> columns = new LinkedHashMap<>();
        for (Record row : columnRows) {
            String name = row.get(0, String.class);
            columns.put(name, new Column(name, javaType(row.get(1, String.class), row.get(2, String.class),
                    row.get(3, String.class), row.get(4, String.class))));
        }

        List<Column> primaryKey = null;
        Map<Long, Set<String>> uniqueKeys = new LinkedHashMap<>();
        for (Record row : dsl.resultQuery(KEYS_SQL, schemaName, tableName).fetch()) {
            Long index = row.get(0, Long.class);
            String columnName = row.get(2, String.class);
            uniqueKeys.computeIfAbsent(index, k -> new HashSet<>()).add(columnName);
            if (Boolean.TRUE.equals(row.get(1, Boolean.class))) {
                if (primaryKey == null) {
                    primaryKey = new ArrayList<>();
                }
                primaryKey.add(columns.get(columnName));
            }
        }
        String schema = schemaName != null ? schemaName
                : dsl.resultQuery("select current_schema()").fetchOne(0, String.class);
        return new Table(schema, tableName, new ArrayList<>(columns.values()), primaryKey,
                new HashSet<>(uniqueKeys.values()));
    }

    private static Class<?> javaType(String typeName, String typeType, String category, String elementName) {
        if ("A".equals(category) && elementName != null) {
            return Array.newInstance(javaType(elementName, "b", null, null), 0).getClass();
        }
        if ("e".equals(typeType)) {
            return String.class;
        }
        switch (typeName) {
            case "int2":
                return Short.class;
            case "int4":
                return Integer.class;
            case "int8":
                return Long.class;
            case "numeric":
                return BigDecimal.class;
            case "float4":
                return Float.class;
            case "float8":
                return Double.class;
            case "bool":
                return Boolean.class;
            case "text":
            case "varchar":
            case "bpchar":
            case "char":
            case "name":
            case "citext":
            case "json":
            case "jsonb":
            case "xml":
                return String.class;
            case "uuid":
                return UUID.class;
            case "date":
                return java.sql.Date.class;
            case "timestamp":
            case "timestamptz":
                return Timestamp.class;
            case "time":
            case "timetz":
                return Time.class;
            case "bytea":
                return byte[].class;
            default:
                return Object.class;
        }
    }
}
