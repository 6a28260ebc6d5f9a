/*
 * Lists stored files for preview and deletes files by id.
 */
package service;

import model.FileModel;

public interface FilePreviewService {

    FileModel[] loadData();

    void deleteFile(Object id);
}
