/*
 * Credentials for Basic authentication, sent verbatim without variable substitution; the password
 * is entered through a password editor.
 */
package bpmn.handler.rest.model;

import ru.cg.webbpm.modules.standard_annotations.editor.PasswordEditor;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

@SuppressWarnings("unused")
public class BasicAuthentication {
	@NotNull
	public String username;

	@NotNull
	@PasswordEditor
	public String password;
}
