/*
 * Button action that runs its configured SQL text with the given parameters through the injected
 * SQL executor service and returns the resulting rows.
 */
package service.button.sql;

import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.standard_annotations.editor.TextAreaEditor;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.sql.SqlExecutorService;

public class ExecuteSqlButtonServiceImpl implements ExecuteSqlButtonService {

    @Autowired
    private SqlExecutorService sqlExecutorService;

    /**
     * Editor-supplied SQL text, run unchanged each time the button fires, with the params array
     * bound to it.
     */
    @TextAreaEditor
    @NotNull
    public String sql;

    @Override
    public List executeSql(Object[] params) throws SQLException {
        return sqlExecutorService.executeSql(sql, params);
    }
}
