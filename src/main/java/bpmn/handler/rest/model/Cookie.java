/*
 * One cookie for RestCallHandler; its value is variable-substituted, but its name is not.
 */
package bpmn.handler.rest.model;

import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

@SuppressWarnings("unused")
public class Cookie {
	@NotNull
	public String name;

	public String value;
}
