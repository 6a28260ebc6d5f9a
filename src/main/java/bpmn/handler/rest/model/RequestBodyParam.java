/*
 * One key-value pair of an OBJECT body; both the name and the value are variable-substituted.
 */
package bpmn.handler.rest.model;

import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

@SuppressWarnings("unused")
public class RequestBodyParam {
	@NotNull
	public String name;

	public String value;
}
