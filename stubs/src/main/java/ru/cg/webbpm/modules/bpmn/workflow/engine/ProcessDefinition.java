/* Stand-in engine part (no platform type): a process of the process file. */
package ru.cg.webbpm.modules.bpmn.workflow.engine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A process: its variables (name to type name, e.g. {@code "string"}, {@code "long"},
 * {@code "java.util.ArrayList"}) and its nodes in flow order. In an ad hoc process a completed
 * task goes on to the node the user navigates to.
 */
public class ProcessDefinition {

    public String id;
    public String name;
    public String version;
    public boolean adHoc;
    public Map<String, String> variables = new LinkedHashMap<>();
    public List<ProcessNode> nodes = new ArrayList<>();

    int indexOf(String nodeId) {
        for (int i = 0; i < nodes.size(); i++) {
            if (nodeId.equals(nodes.get(i).id)) {
                return i;
            }
        }
        throw new IllegalStateException("Process " + id + " has no node " + nodeId);
    }
}
