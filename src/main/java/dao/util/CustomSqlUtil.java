/*
 * Resolves a query parameter to a runtime value. The parameter's type chooses the lookup: its
 * value, as text, is read as a process variable, or resolved as a system property through the
 * condition adapter.
 */
package dao.util;

import java.util.Objects;

import ru.cg.webbpm.modules.bpmn.workflow.api.service.VariableService;
import ru.cg.webbpm.modules.database.api.sql.param.QueryParam;
import ru.cg.webbpm.modules.security.adapter.RuntimeVariableConditionAdapter;

public final class CustomSqlUtil {

    public static Object processQueryParam(final QueryParam parameter,
                                           final VariableService variableService,
                                           final RuntimeVariableConditionAdapter runtimeVariableConditionAdapter) {
        Objects.requireNonNull(parameter);

        // String.valueOf turns a null value into the text "null", which is then used as the lookup
        // name.
        final String parameterValue = String.valueOf(parameter.getValue());

        return switch (parameter.type) {
            case BPMN_VARIABLE -> variableService.getProcessVariable(parameterValue);
            case SYSTEM_PROPERTY -> runtimeVariableConditionAdapter.adapt(parameterValue);
            default -> throw new IllegalArgumentException(String.format("Unknown parameter type: %s", parameter.type));
        };
    }
}
