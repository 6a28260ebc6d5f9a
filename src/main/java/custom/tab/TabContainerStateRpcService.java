/*
 * Deprecated RPC service with two calls, one saving and one reading the active tab heading. Each
 * call goes straight to the injected TabContainerStateService, and this class keeps no state of
 * its own.
 */
package custom.tab;

import rpc.loading.DefaultValueLoaderRpcServiceV2;

import ru.cg.webbpm.modules.standard_annotations.scopes.AnalyticalScope;
import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

@Deprecated
@AnalyticalScope(DefaultValueLoaderRpcServiceV2.class)
@RpcService
public class TabContainerStateRpcService extends Behavior {
	/**
	 * Must be assigned before any RPC call, because both methods dereference it.
	 */
	public TabContainerStateService tabContainerStateService;

	@RpcCall
	public void saveActiveTabHeading(final String activeTabHeading) {
			tabContainerStateService.saveActiveTabHeading(activeTabHeading);
	}

	@RpcCall
	public String getLastActiveTabHeading() {
			return tabContainerStateService.getLastActiveTabHeading();
	}
}
