/*
 * Type and value pair nested in Comment. The four-argument JiraCreateLinkRequest constructor
 * leaves it null.
 */
package bpmn.handler.jira.issue.link.model;

public class Visibility {
    public String type;
    public String value;

    public Visibility() {
    }

    public Visibility(String type, String value) {
        this.type = type;
        this.value = value;
    }
}
