/*
 * Tags rows loaded through DefaultLoadDao with a boolean under a "valid" column. List loading with
 * options runs with graph conditions and marks every row true. loadWithoutGraphConditionsByPk
 * retries a key lookup without graph conditions when the first finds nothing, and marks that row
 * false.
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

public class ComboBoxLoadDao extends DefaultLoadDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(ComboBoxLoadDao.class);

    private static final EntityColumn VALID_ENTITY_COLUMN = new EntityColumn("valid", "valid");

    @Override
    public List<TableRow> load(Set<EntityColumn> columns, LoadOptions loadOptions) {
        // Only this overload adds the flag; the key lookups inherited from DefaultLoadDao return
        // rows without it.
        List<TableRow> rows = super.load(columns, loadOptions, true);
        rows.forEach(row -> row.put(VALID_ENTITY_COLUMN, true));
        return rows;
    }

    public TableRow loadWithoutGraphConditionsByPk(Set<EntityColumn> columns, LoadOptions loadOptions, Object... keyValues) {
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
        row.put(VALID_ENTITY_COLUMN, false);
        return row;
    }

    public EntityColumn getValidEntityColumn() {
        return VALID_ENTITY_COLUMN;
    }
}
