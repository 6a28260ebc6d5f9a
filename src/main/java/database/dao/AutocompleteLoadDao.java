/*
 * Loads rows through DefaultLoadDao and tags each returned row with a boolean under a "valid"
 * column. The list loads and key lookups store true. loadWithoutGraphConditionsByPK first runs a
 * key lookup with graph conditions. Only when that finds nothing does it repeat the lookup without
 * them and store false on the result.
 */
package database.dao;

import java.util.List;
import java.util.Set;

import org.jooq.Record;
import org.jooq.SelectConnectByStep;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class AutocompleteLoadDao extends DefaultLoadDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(AutocompleteLoadDao.class);

    /**
     * One static key is used for every flag this class writes, and getValidEntityColumn returns
     * this same instance so callers can read the flag with the key it was stored under.
     */
    private static final EntityColumn VALID_ENTITY_COLUMN = new EntityColumn("valid", "valid");

    @Override
    public List<TableRow> load(Set<EntityColumn> columns) {
        List<TableRow> rows = super.load(columns);
        rows.forEach(row -> row.put(VALID_ENTITY_COLUMN, true));
        return rows;
    }

    @Override
    public List<TableRow> load(Set<EntityColumn> columns, LoadOptions loadOptions) {
        List<TableRow> rows = super.load(columns, loadOptions);
        rows.forEach(row -> row.put(VALID_ENTITY_COLUMN, true));
        return rows;
    }

    @Override
    public TableRow loadByPK(Set<EntityColumn> columns, Object... keyValues) {
        TableRow row = super.loadByPK(columns, keyValues);
        row.put(VALID_ENTITY_COLUMN, true);
        return row;
    }

    @Override
    public TableRow loadByPK(Set<EntityColumn> columns, LoadOptions loadOptions, Object... keyValues) {
        TableRow row = super.loadByPK(columns, loadOptions, keyValues);
        row.put(VALID_ENTITY_COLUMN, true);
        return row;
    }

    public TableRow loadWithoutGraphConditionsByPK(Set<EntityColumn> columns, LoadOptions loadOptions, Object... keyValues) {
        SelectConnectByStep<Record> record = buildLoadByPkQuery(columns, loadOptions, keyValues);
        LOGGER.debug("{}: {}\n", this.getClass().getName(), record.getSQL());
        // A miss is detected below by an empty column map after conversion, not by a null record.
        TableRow row = recordToTableFieldData(record.fetchOne(), columns);

        if (!row.getColumnToDataMap().isEmpty()) {
            row.put(VALID_ENTITY_COLUMN, true);
            return row;
        }

        // not found under the graph conditions: reload without them and mark the row invalid
        record = buildLoadByPkQuery(columns, loadOptions, keyValues, false);
        LOGGER.debug("{}: {}\n", this.getClass().getName(), record.getSQL());
        row = recordToTableFieldData(record.fetchOne(), columns);
        // If this second lookup also matches nothing, the converted row is still returned and
        // still flagged false.
        row.put(VALID_ENTITY_COLUMN, false);
        return row;
    }

    public EntityColumn getValidEntityColumn() {
        return VALID_ENTITY_COLUMN;
    }
}
