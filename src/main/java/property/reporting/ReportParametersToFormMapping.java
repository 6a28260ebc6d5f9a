/*
 * Pairs a report template name, marked NotNull, with an array of parameter-to-form-field mappings;
 * the array itself carries no NotNull rule.
 */
package property.reporting;

import ru.cg.webbpm.modules.reporting.api.common.annotation.ReportTemplate;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.Exclude;
import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class ReportParametersToFormMapping {

	public ReportParameterToFormMapping[] mapping;

	@Exclude
	@NotNull
	@ReportTemplate
	public String template;

}
