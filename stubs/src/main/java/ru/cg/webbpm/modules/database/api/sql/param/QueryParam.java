/* Stand-in for the platform's QueryParam: a parameter of a configured SQL statement, taken from a process variable or a system property. */
package ru.cg.webbpm.modules.database.api.sql.param;

public class QueryParam {

    public ParamType type;

    public Object value;

    public Object getValue() {
        return value;
    }

    public enum ParamType {
        BPMN_VARIABLE,
        SYSTEM_PROPERTY
    }
}
