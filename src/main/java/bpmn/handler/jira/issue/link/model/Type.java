/*
 * Holds the link type name, sent as a nested object in a link request.
 */
package bpmn.handler.jira.issue.link.model;

public class Type {
    public String name;

    public Type() {
    }

    public Type(String name) {
        this.name = name;
    }
}
