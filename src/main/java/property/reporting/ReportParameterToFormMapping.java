/*
 * Binds one report parameter to a form field as a plain bean with getters and setters, adding an
 * optional DataConverter and a useModelValue flag. The parameter and form field names are marked
 * NotNull, while the converter is marked Exclude and may stay null.
 */
package property.reporting;

import component.field.dataconvert.DataConverter;

import ru.cg.webbpm.modules.reporting.api.common.annotation.ReportFormFieldMapping;
import ru.cg.webbpm.modules.reporting.api.common.annotation.ReportParameter;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.Exclude;

public class ReportParameterToFormMapping {

	@NotNull
	@ReportParameter
	public String reportParameter;

	@NotNull
	@ReportFormFieldMapping
	public String formField;

	/**
	 * Defaults to false; this class only stores the flag, and isUseModelValue reads it back.
	 */
	public boolean useModelValue;

	@Exclude
	public DataConverter dataConverter;

	public String getReportParameter() {
		return reportParameter;
	}

	public void setReportParameter(String reportParameter) {
		this.reportParameter = reportParameter;
	}

	public String getFormField() {
		return formField;
	}

	public void setFormField(String formField) {
		this.formField = formField;
	}

	public DataConverter getDataConverter() {
		return dataConverter;
	}

	public void setDataConverter(DataConverter dataConverter) {
		this.dataConverter = dataConverter;
	}

	public boolean isUseModelValue() {
		return useModelValue;
	}

	public void setUseModelValue(boolean useModelValue) {
		this.useModelValue = useModelValue;
	}
}
