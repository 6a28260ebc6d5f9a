/*
 * Wraps the key of the inward issue in a link request.
 */
package bpmn.handler.jira.issue.link.model;

public class InwardIssue {
    public String key;

    public InwardIssue() {
    }

    public InwardIssue(String key) {
        this.key = key;
    }
}
