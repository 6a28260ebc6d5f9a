/*
 * Contract for turning a record id into a downloadable FileModel.
 */
package component.button;

import model.FileModel;

public interface DownloadService {

    FileModel download(Object id);
}
