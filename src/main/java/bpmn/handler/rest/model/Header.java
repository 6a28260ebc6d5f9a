/*
 * One request header; its value is variable-substituted, and its name is sent as is.
 */
package bpmn.handler.rest.model;

import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

@SuppressWarnings("unused")
public class Header {
	@NotNull
	public String name;

	public String value;
}
