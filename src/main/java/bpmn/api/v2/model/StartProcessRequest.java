/*
 * Request body for starting a process, holding its variables in a list that is never null, because
 * both the field default and the setter fall back to an empty list.
 */
package bpmn.api.v2.model;

import java.util.Collections;
import java.util.List;

public class StartProcessRequest {
    private List<ProcessVariable> processVariables = Collections.emptyList();

    public List<ProcessVariable> getProcessVariables() {
        return processVariables;
    }

    public void setProcessVariables(List<ProcessVariable> processVariables) {
        if (processVariables != null) {
            this.processVariables = processVariables;
        } else {
            this.processVariables = Collections.emptyList();
        }
    }
}
