/* Stand-in for the platform's type: ru.cg.webbpm.modules.bpmn.workflow.api.bean.ProcessDefEntry, a startable process definition. */
package ru.cg.webbpm.modules.bpmn.workflow.api.bean;

/**
 * A process definition as the REST client sees it (serialized to JSON).
 */
public class ProcessDefEntry {

    private final String id;
    private final String name;
    private final String version;

    public ProcessDefEntry(String id, String name, String version) {
        this.id = id;
        this.name = name;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
