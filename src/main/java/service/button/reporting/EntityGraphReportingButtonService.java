package service.button.reporting;

import ru.cg.webbpm.modules.reporting.runtime.api.model.ReportModel;

/**
 * Button that enable user to generate report based on current primary entity and linked entities.
 * This button can be used when values which you want to put in report is present in current primary
 * entity or in dependent entities
 */

public interface EntityGraphReportingButtonService
{
	/**
	 * Starts report generation
	 *
	 * @return model containing information about generated report
	 */
	ReportModel generate();
}
