/*
 * Exposes a RestFormService over RPC. Each call forwards to the configured formService, and
 * saveData first wraps the field array in a list.
 */
package ru.cg.webbpm.user_management;

import java.util.Arrays;
import java.util.List;

import model.FieldData;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

@RpcService
public class RestFormRpcService extends Behavior {

    public RestFormService formService;

    @RpcCall
    public Object saveData(Object id, FieldData[] fieldData) throws Exception {
        // Arrays.asList gives a fixed-size view over the array, so the service cannot add entries
        // to or remove entries from this list.
        return formService.saveData(id, Arrays.asList(fieldData));
    }

    @RpcCall
    public List<FieldData> loadData(Object id) {
        return formService.loadData(id);
    }

}
