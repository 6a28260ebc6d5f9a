/*
 * Names a JSON field found at any depth in an object reply, plus the variable that receives its
 * converted value.
 */
package bpmn.handler.rest.model;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

@SuppressWarnings("unused")
public class RestCallSubResult {

	@NotNull
	public String key;

	@NotNull
	public BpmnVariable<Object> result;
}
