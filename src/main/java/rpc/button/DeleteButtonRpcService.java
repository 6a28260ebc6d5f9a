/*
 * Exposes one client-callable delete that hands the list of record ids unchanged to a
 * DeleteButtonService over Object, held in a public field that is assigned from outside.
 */
package rpc.button;

import java.util.List;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;

import service.button.DeleteButtonService;

@SuppressWarnings("unused")
@RpcService
public class DeleteButtonRpcService {

    // TODO customize backend service for entered entity
    public DeleteButtonService<Object> deleteButtonService;

    @RpcCall
    public void delete(List<Object> ids) {
        deleteButtonService.delete(ids);
    }
}
