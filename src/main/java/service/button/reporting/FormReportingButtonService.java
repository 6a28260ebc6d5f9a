package service.button.reporting;

import model.FieldData;

import ru.cg.webbpm.modules.reporting.runtime.api.model.ReportModel;

/**
 * Button that enable user to generate report based only on user specified data of form.
 * Use this behavior when you need to generate report only based on values present at form,
 * not on data which stored in current (primary) entity of process.<br/>
 *
 * @see FieldData
 * @see ReportParametersToFormMapping
 */
public interface FormReportingButtonService
{
	/**
	 * Starts report generation
	 *
	 * @return model containing information about generated report
	 */
	ReportModel generate(FieldData[] fieldData);
}
