/*
 * Exposes a download RPC that passes the id to the injected DownloadService and returns its
 * FileModel unchanged.
 */
package component.button;

import model.FileModel;

import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;

@RpcService
public class DownloadButtonRpcService {

    @NotNull
    public DownloadService downloadService;

    @RpcCall
    public FileModel download(Object id) {
        return downloadService.download(id);
    }
}
