/*
 * Picks how RestCallHandler builds the body: a map from bodyParams, a list from bodyArray, or
 * parsed body text.
 */
package bpmn.handler.rest.model;

@SuppressWarnings("NewEnumClass")
public enum JsonType {
	OBJECT,
	ARRAY,
	MANUAL
}
