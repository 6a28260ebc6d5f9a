/*
 * Wraps the key of the outward issue in a link request.
 */
package bpmn.handler.jira.issue.link.model;

public class OutwardIssue {
    public String key;

    public OutwardIssue() {
    }

    public OutwardIssue(String key) {
        this.key = key;
    }
}
