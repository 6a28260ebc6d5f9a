/*
 * Answers file upload queries through a FileUploadService that the class looks up itself when it
 * starts.
 */
package rpc.field;

import model.FileModel;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.field.FileUploadService;

@RpcService
public class FileUploadRpcService extends Behavior {

  private FileUploadService fileUploadService;

  @Override
  protected void start() {
    // The service field stays null until start() has run, so both RPC methods rely on start()
    // having happened first.
    super.start();
    fileUploadService = getScript(FileUploadService.class);
  }

  @RpcCall
  public FileModel[] loadDataByKeyValue(Object keyValue) {
    return fileUploadService.loadDataByKeyValue(keyValue);
  }

  @RpcCall
  public int getMaxFilesToUpload() {
    return fileUploadService.getMaxFilesToUpload();
  }
}
