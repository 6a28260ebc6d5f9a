/*
 * Spring condition that enables annotated beans unless the system property bpmn.enable is set to a
 * value other than true.
 */
package bpmn;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Условие присутствия бинов BPMN на основании системной переменной
 */
public class BpmnEnabledCondition implements Condition {
	private static final String BPMN_ENABLED_PROPERTY_NAME = "bpmn.enable";

	@Override
	public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
		// A missing property gives true, while a value such as yes gives false, because
		// Boolean.getBoolean accepts only true, ignoring case.
		return System.getProperty(BPMN_ENABLED_PROPERTY_NAME) == null || Boolean.getBoolean(BPMN_ENABLED_PROPERTY_NAME);
	}
}
