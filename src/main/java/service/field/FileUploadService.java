/*
 * Declares loading of file models by a key value and a limit on files per upload.
 */
package service.field;

import model.FileModel;

public interface FileUploadService {

  FileModel[] loadDataByKeyValue(Object keyValue);

  int getMaxFilesToUpload();
}
