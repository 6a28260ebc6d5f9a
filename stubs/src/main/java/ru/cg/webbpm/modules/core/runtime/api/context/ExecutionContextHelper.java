/* Stand-in for the platform's ExecutionContextHelper: describes the call in progress (its RPC
   parameters) for log and error messages. */
package ru.cg.webbpm.modules.core.runtime.api.context;

import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.webkit.rpc.api.RpcParamStorage;

@Component
public class ExecutionContextHelper {

    public String getExecutionContext() {
        return String.valueOf(RpcParamStorage.getParams());
    }
}
