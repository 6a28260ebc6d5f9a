/* Stand-in for the platform's RpcParamStorage: the parameters of the RPC or REST call in progress
   (processInstanceId, taskInstanceId), kept per thread by the host. */
package ru.cg.webbpm.modules.webkit.rpc.api;

import java.util.HashMap;

public class RpcParamStorage {

    private static final ThreadLocal<HashMap<String, Object>> PARAMS = new ThreadLocal<>();

    public static HashMap<String, Object> getParams() {
        return PARAMS.get();
    }

    public static void setParams(HashMap<String, Object> params) {
        PARAMS.set(params);
    }
}
