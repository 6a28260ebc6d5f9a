/*
 * Request body for creating an issue link. The four-string constructor wraps each value in its
 * model object and always creates a Comment, even when the comment text is null.
 */
package bpmn.handler.jira.issue.link.model;

public class JiraCreateLinkRequest {
    public Type type;
    public InwardIssue inwardIssue;
    public OutwardIssue outwardIssue;
    public Comment comment;

    public JiraCreateLinkRequest() {
    }

    public JiraCreateLinkRequest(String type, String inwardIssue, String outwardIssue, String comment) {
        this.type = new Type(type);
        this.inwardIssue = new InwardIssue(inwardIssue);
        this.outwardIssue = new OutwardIssue(outwardIssue);
        this.comment = new Comment(comment);
    }


}
