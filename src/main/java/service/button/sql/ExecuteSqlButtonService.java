/*
 * Contract for a button action that runs SQL with positional parameters.
 */
package service.button.sql;

import java.sql.SQLException;
import java.util.List;

public interface ExecuteSqlButtonService {

    List executeSql(Object[] params) throws SQLException;

}
