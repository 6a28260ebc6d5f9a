/*
 * Generates a report from values entered on a form. At start it reads the template and the
 * field-to-parameter mapping from the attached mapping script and indexes both by form field.
 * generate then turns each submitted field into a named report parameter, converting its value
 * where a converter is mapped, and adds the CSV settings. Finally it calls the report generation
 * service with the template, output format and data source name.
 */
package service.button.reporting;

import component.field.dataconvert.DataConverter;

import java.util.HashMap;
import java.util.Map;

import model.FieldData;

import org.springframework.beans.factory.annotation.Autowired;

import property.reporting.ReportParameterToFormMapping;
import property.reporting.ReportParametersToFormMapping;

import ru.cg.webbpm.modules.reporting.api.common.annotation.ReportTemplate;
import ru.cg.webbpm.modules.reporting.runtime.api.ReportGenerationService;
import ru.cg.webbpm.modules.reporting.runtime.api.bean.OutputFormat;
import ru.cg.webbpm.modules.reporting.runtime.api.model.ReportModel;
import ru.cg.webbpm.modules.standard_annotations.editor.AdvancedProperty;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

public class FormReportingButtonServiceImpl extends Behavior implements FormReportingButtonService
{
	@NotNull
	public OutputFormat outputFormat;

	@AdvancedProperty
	public String datasourceJndiName;

	@Visible(predicate = "outputFormat == OutputFormat.CSV")
	public String csvFieldDelimiter;

	@Visible(predicate = "outputFormat == OutputFormat.CSV")
	public String csvFieldEnclosure;

	@Visible(predicate = "outputFormat == OutputFormat.CSV")
	public Boolean csvForceFieldEnclosure;

	@ReportTemplate
	private String template;

	private ReportParameterToFormMapping[] mapping = new ReportParameterToFormMapping[0];

	private ReportGenerationService reportGenerationService;

	private Map<String, String> fieldToParameterMap;

	private Map<String, DataConverter> fieldToDataConverterMap;

	@Autowired
	public FormReportingButtonServiceImpl(final ReportGenerationService reportGenerationService)
	{
		this.reportGenerationService = reportGenerationService;
	}

	@Override
	protected void start()
	{
		super.start();
		ReportParametersToFormMapping parametersMapping = getScript(ReportParametersToFormMapping.class);
		template = parametersMapping.template;
		mapping = parametersMapping.mapping;
		// With no mapping the two lookup maps stay null, so every submitted field is skipped and
		// the report receives only the CSV parameters.
		if (mapping == null || mapping.length == 0)
		{
			// nothing to do
			return;
		}
		fieldToParameterMap = new HashMap<>(mapping.length);
		fieldToDataConverterMap = new HashMap<>(mapping.length);
		for (ReportParameterToFormMapping parameterToFormMapping : mapping)
		{
			// If a form field is repeated, the last mapping's parameter and converter are kept.
			fieldToParameterMap.put(parameterToFormMapping.getFormField(), parameterToFormMapping.getReportParameter());
			fieldToDataConverterMap.put(parameterToFormMapping.getFormField(), parameterToFormMapping.getDataConverter());
		}
	}

	@Override
	public ReportModel generate(FieldData[] fieldData)
	{
		Map<String, Object> parameters = convertFormDataToParameterMap(fieldData);
		// The CSV keys are written after the form parameters, so a form parameter with the same
		// name is overwritten. They are added even when the CSV settings are null or the output
		// format is not CSV.
		parameters.put("webbpm.jasper.csv.FieldDelimiter", csvFieldDelimiter);
		parameters.put("webbpm.jasper.csv.FieldEnclosure", csvFieldEnclosure);
		parameters.put("webbpm.jasper.csv.ForceFieldEnclosure", csvForceFieldEnclosure);
		return reportGenerationService.generate(parameters, template, outputFormat, datasourceJndiName);
	}


	private Map<String, Object> convertFormDataToParameterMap(FieldData[] fieldsData)
	{
		// A null field array yields no form parameters rather than failing.
		if (fieldsData == null)
		{
			// mutable, the caller adds the csv parameters
			return new HashMap<>();
		}
		Map<String, Object> parameterMap = new HashMap<>(fieldsData.length);
		for (FieldData fieldData : fieldsData)
		{
			String parameterName = null;
			DataConverter dataConverter = null;
			if (fieldToParameterMap != null)
			{
				parameterName = fieldToParameterMap.get(fieldData.getComponentGuid());
			}
			if (fieldToDataConverterMap != null)
			{
				dataConverter = fieldToDataConverterMap.get(fieldData.getComponentGuid());
			}
			// A field whose component id has no mapped parameter is ignored, and a mapped field
			// without a converter passes its raw value through.
			if (parameterName != null)
			{
				Object value;
				if (dataConverter != null)
				{
					value = dataConverter.convertValueForSave(fieldData.getValue());
				}
				else
				{
					value = fieldData.getValue();
				}
				parameterMap.put(parameterName, value);
			}
		}
		return parameterMap;
	}
}
