/* Stand-in for the platform's ConditionGroup: a fixed condition of a graph, node or binding (filters and nested groups joined by an operator). */
package ru.cg.webbpm.modules.database.bean.entity_graph.condition;

import java.util.ArrayList;
import java.util.List;

import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;

public class ConditionGroup {

    private Operator operator = Operator.AND;
    private List<EntityFilter> conditions = new ArrayList<>();
    private List<ConditionGroup> groups = new ArrayList<>();

    public ConditionGroup() {
    }

    public ConditionGroup(List<EntityFilter> conditions, Operator operator) {
        setConditions(conditions);
        setOperator(operator);
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator == null ? Operator.AND : operator;
    }

    public List<EntityFilter> getConditions() {
        return conditions;
    }

    public void setConditions(List<EntityFilter> conditions) {
        this.conditions = conditions == null ? new ArrayList<>() : new ArrayList<>(conditions);
    }

    public List<ConditionGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<ConditionGroup> groups) {
        this.groups = groups == null ? new ArrayList<>() : new ArrayList<>(groups);
    }
}
