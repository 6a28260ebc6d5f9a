/*
 * Report button that relies on the shared entity-graph reporting base: the injected report
 * generation service goes to the base constructor, and generate returns whatever the base class's
 * generateReport produces.
 */
package service.button.reporting;

import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.reporting.runtime.api.ReportGenerationService;
import ru.cg.webbpm.modules.reporting.runtime.api.model.ReportModel;

import service.common.BaseEntityGraphReportingService;

public class EntityGraphReportingButtonServiceImpl extends BaseEntityGraphReportingService implements EntityGraphReportingButtonService
{
	@Autowired
	public EntityGraphReportingButtonServiceImpl(final ReportGenerationService reportGenerationService)
	{
		super(reportGenerationService);
	}

	@Override
	public ReportModel generate()
	{
		return generateReport();
	}
}
