/*
 * Generates a report with no client arguments by delegating to an
 * EntityGraphReportingButtonService script, then converts the result for the client through the
 * inherited convert method.
 */
package rpc.button.reporting;

import model.ReportClientModel;

import ru.cg.webbpm.modules.reporting.runtime.api.model.ReportModel;
import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;

import service.button.reporting.EntityGraphReportingButtonService;

@SuppressWarnings("unused")
@RpcService
public class EntityGraphReportingButtonRpcService extends BaseReportingButtonRpcService {

    private EntityGraphReportingButtonService entityGraphReportingButtonService;

    @Override
    protected void start() {
        super.start();
        // The script is resolved once in start rather than on each call, so generate relies on
        // start having run first.
        entityGraphReportingButtonService =
            getScript(EntityGraphReportingButtonService.class);
    }

    @RpcCall
    public ReportClientModel generate() {
        ReportModel reportModel = entityGraphReportingButtonService.generate();
        return convert(reportModel);
    }

}
