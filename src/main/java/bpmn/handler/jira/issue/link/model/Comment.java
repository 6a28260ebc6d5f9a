/*
 * Comment sent with an issue link request, holding body text and an optional Visibility.
 */
package bpmn.handler.jira.issue.link.model;

public class Comment {
    public String body;
    public Visibility visibility;

    public Comment() {
    }

    public Comment(String body) {
        this.body = body;
    }

    public Comment(String body, Visibility visibility) {
        this.body = body;
        this.visibility = visibility;
    }
}
