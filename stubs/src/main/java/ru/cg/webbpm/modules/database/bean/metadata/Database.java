/* Stand-in for the platform's metadata database: looks tables up in the database catalog. */
package ru.cg.webbpm.modules.database.bean.metadata;

import java.util.Optional;
import java.util.function.BiFunction;

public class Database {

    private final BiFunction<String, String, Optional<Table>> lookup;

    public Database(BiFunction<String, String, Optional<Table>> lookup) {
        this.lookup = lookup;
    }

    public Optional<Table> getTable(String schemaName, String tableName) {
        return lookup.apply(schemaName, tableName);
    }
}
