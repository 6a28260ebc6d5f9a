/*
 * Runs a configured SQL query and returns the single value from its only row and column. load
 * resolves each QueryParam through CustomSqlUtil with the variable service and a security-context
 * adapter, wraps the SQL and values in SQLParameters, and fetchQuery runs them on the DSL context
 * picked by datasourceJndiName. A missing row gives null, and more than one column throws.
 */
package dao;

import bpmn.handler.sql_handler.SQLParameters;

import dao.util.CustomSqlUtil;

import java.util.Arrays;

import org.jooq.DSLContext;
import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.bpmn.workflow.api.service.VariableService;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.api.sql.param.QueryParam;
import ru.cg.webbpm.modules.security.adapter.RuntimeVariableConditionAdapter;
import ru.cg.webbpm.modules.security.api.runtime.SecurityContext;
import ru.cg.webbpm.modules.standard_annotations.editor.TextAreaEditor;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class CustomSqlSingleResultLoader {
    @NotNull
    @TextAreaEditor
    public String sql;

    /**
     * Given to dslProvider in getDsl to choose the data source that each query runs against.
     */
    public String datasourceJndiName;

    /**
     * Empty by default, so load streams no parameters instead of failing on null; the array order
     * is kept in the values passed as SQL parameters.
     */
    public QueryParam[] queryParameterVariables = new QueryParam[0];

    private final DSLContext dsl;
    private final DslProvider dslProvider;
    private final RuntimeVariableConditionAdapter runtimeVariableConditionAdapter;
    private final VariableService variableService;

    @Autowired
    public CustomSqlSingleResultLoader(final DSLContext dsl,
                                       final DslProvider dslProvider,
                                       final SecurityContext securityContext,
                                       final VariableService variableService) {
        this.dsl = dsl;
        this.dslProvider = dslProvider;
        // Built once from the security context and reused for every parameter on every load.
        this.runtimeVariableConditionAdapter = new RuntimeVariableConditionAdapter(securityContext);
        this.variableService = variableService;
    }

    public Object load() {
        // Parameters are resolved on each call, so each load sees the current variable values.
        final SQLParameters sqlParameters = new SQLParameters(
                sql,
                Arrays.stream(queryParameterVariables)
                        .map(parameter -> CustomSqlUtil.processQueryParam(
                                parameter,
                                variableService,
                                runtimeVariableConditionAdapter
                        ))
                        .toArray()
        );
        return fetchQuery(sqlParameters);
    }

    private Object fetchQuery(SQLParameters parameters) {
        // fetchOne returns null when there are no rows, and jOOQ throws if the query returns more
        // than one row.
        org.jooq.Record record = getDsl().resultQuery(parameters.getSql(), parameters.getSqlParameters()).fetchOne();
        // No row, or a row with zero columns, gives null rather than an error.
        if (record == null || record.size() == 0) {
            return null;
        }

        Object[] values = record.intoArray();
        // For example, a query selecting two columns throws here, while one selecting count(*)
        // returns that single count.
        if (values.length > 1) {
            throw new IllegalArgumentException("function returns more than one column");
        }

        return values[0];
    }

    private DSLContext getDsl() {
        return dslProvider.getDslContext(datasourceJndiName);
    }
}
