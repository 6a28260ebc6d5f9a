/*
 * Forwards two RPC calls, listing preview files and deleting one file by id, to the injected
 * FilePreviewService without checks of its own.
 */
package rpc;

import model.FileModel;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.FilePreviewService;

@RpcService
public class FilePreviewRpcService extends Behavior {

	public FilePreviewService filePreviewService;

	@RpcCall
	public FileModel[] loadData() {
		return filePreviewService.loadData();
	}

	@RpcCall
	public void deleteFile(Object fileId) {
		filePreviewService.deleteFile(fileId);
	}

}
