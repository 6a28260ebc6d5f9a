/*
 * Selects whether RestCallHandler adds a Basic Authorization header built from
 * BasicAuthentication.
 */
package bpmn.handler.rest.model;

@SuppressWarnings("NewEnumClass")
public enum AuthenticationType {
	NONE,
	BASIC
}
