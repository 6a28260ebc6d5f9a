/*
 * HTTP verbs that map one-to-one to Spring's HttpMethod; only POST and PUT carry a body.
 */
package bpmn.handler.rest.model;

@SuppressWarnings("NewEnumClass")
public enum RestMethod {
	GET,
	POST,
	PUT,
	DELETE
}
