/* Stand-in engine part (no platform type): one node of a process in the process file. */
package ru.cg.webbpm.modules.bpmn.workflow.engine;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * {@code type} is {@code serviceTask} (runs {@code handler}, a {@code {"class", "fields"}}
 * object), {@code userTask} (waits, named {@code name}), {@code errorEvent} (catches
 * {@code event}; passed over in the normal flow) or {@code end} (completes the instance). After a
 * node the flow goes to the node with id {@code next}, or else to the following node; a user task
 * first looks up the {@code navigation} variable in its {@code navigation} map (value to node id).
 */
public class ProcessNode {

    public String id;
    public String type;
    public String name;
    public JsonNode handler;
    public String event;
    public String next;
    public Map<String, String> navigation = new LinkedHashMap<>();
}
