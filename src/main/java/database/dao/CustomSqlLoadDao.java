/*
 * Runs a configured SQL text instead of the graph-built queries of DefaultLoadDao and converts the
 * results into table rows. Each load first resolves queryParameterVariables into bind values
 * through CustomSqlUtil.processQueryParam, using the variable service and a condition adapter
 * built from the security context. It then hands the SQL and those values to SQLParameters and
 * executes them on the inherited DSL context. The overridden record conversion matches result
 * columns by name when columns are requested, and otherwise keeps all values in record order.
 */
package database.dao;

import bpmn.handler.sql_handler.SQLParameters;

import dao.util.CustomSqlUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jooq.DSLContext;
import org.jooq.Record;
import org.jooq.Result;
import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.VariableService;
import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.api.sql.param.QueryParam;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultEntityGraph;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.security.adapter.RuntimeVariableConditionAdapter;
import ru.cg.webbpm.modules.security.api.runtime.SecurityContext;
import ru.cg.webbpm.modules.standard_annotations.editor.TextAreaEditor;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class CustomSqlLoadDao extends DefaultLoadDao {

    @NotNull
    @TextAreaEditor
    public String sql;

    @Deprecated
    public BpmnVariable[] parameterVariables = new BpmnVariable[0];

    /**
     * Bound in array order to the SQL text; each entry is resolved again on every load, so the
     * values reflect the variables at call time.
     */
    public QueryParam[] queryParameterVariables = new QueryParam[0];

    private final RuntimeVariableConditionAdapter runtimeVariableConditionAdapter;
    private final VariableService variableService;

    @Autowired
    public CustomSqlLoadDao(SecurityContext securityContext, VariableService variableService) {
        this.runtimeVariableConditionAdapter = new RuntimeVariableConditionAdapter(securityContext);
        this.variableService = variableService;
    }

    /**
     * Sets graph, DSL and provider through the superclass and takes the SQL and parameters
     * directly, whereas the injected constructor leaves sql to be assigned through the public
     * field.
     */
    public CustomSqlLoadDao(DefaultEntityGraph graph, DSLContext dsl, DslProvider dslProvider, String sql, QueryParam[] parameterVariables, SecurityContext securityContext, VariableService variableService) {
        super(graph, dsl, dslProvider);
        this.sql = sql;
        this.queryParameterVariables = parameterVariables;
        this.runtimeVariableConditionAdapter = new RuntimeVariableConditionAdapter(securityContext);
        this.variableService = variableService;
    }

    @Override
    public List<TableRow> load(Set<EntityColumn> columns) {
        SQLParameters sqlParameters = new SQLParameters(
                sql,
                Arrays.stream(queryParameterVariables)
                        .map(parameter -> CustomSqlUtil.processQueryParam(parameter, variableService, runtimeVariableConditionAdapter))
                        .toArray());
        return getTableRows(columns, sqlParameters);
    }

    @Override
    public List<TableRow> load(Set<EntityColumn> columns, LoadOptions loadOptions) {
        SQLParameters sqlParameters = new SQLParameters(
                sql,
                Arrays.stream(queryParameterVariables)
                        .map(parameter -> CustomSqlUtil.processQueryParam(parameter, variableService, runtimeVariableConditionAdapter))
                        .toArray());
        // Of the load options, only offset and limit reach the query; filter groups and sort
        // fields are not applied here.
        sqlParameters.addLimitAndOffsetOptions(loadOptions);
        return getTableRows(columns, sqlParameters);
    }

    @Override
    public TableRow loadByPK(Set<EntityColumn> columns, Object... keyValues) {
        SQLParameters sqlParameters = new SQLParameters(
                sql,
                Arrays.stream(queryParameterVariables)
                        .map(parameter -> CustomSqlUtil.processQueryParam(parameter, variableService, runtimeVariableConditionAdapter))
                        .toArray());
        return getTableRow(columns, sqlParameters);
    }

    private TableRow getTableRow(Set<EntityColumn> columns, SQLParameters sqlParameters) {
        // fetchOne returns null when the query yields no row and throws when it yields more than
        // one; the null case becomes an empty row in recordToTableFieldData.
        Record record = getDsl()
                .resultQuery(sqlParameters.getSql(), sqlParameters.getSqlParameters())
                .fetchOne();
        return recordToTableFieldData(record, columns);
    }

    protected List<TableRow> getTableRows(Set<EntityColumn> columns, SQLParameters sqlParameters) {
        Result<Record> result = getDsl()
                .resultQuery(sqlParameters.getSql(), sqlParameters.getSqlParameters())
                .fetch();
        return recordListToTableFieldDataList(result, columns);
    }

    @Override
    protected TableRow recordToTableFieldData(Record record, Set<EntityColumn> tableFields) {
        TableRow row = new TableRow();
        if (record != null) {
            if (tableFields != null && !tableFields.isEmpty()) {
                // Each requested column is read by its string form, so the SQL must name or alias
                // its result columns to match.
                tableFields.forEach(entityColumn -> row.put(entityColumn, record.getValue(entityColumn.toString())));
            } else {
                // With no requested columns, every value is stored in record order under a new
                // EntityColumn made from two empty strings.
                Arrays.asList(record.intoArray()).forEach(field -> row.put(new EntityColumn("", ""), field));
            }
        }
        return row;
    }
}
