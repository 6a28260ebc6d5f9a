/*
 * Loads one row by primary key through the configured dao, reading a binary column and a file-name
 * column, and returns both as a FileModel with the bytes encoded as Base64 text.
 */
package component.button;

import com.google.common.collect.Sets;

import java.util.Base64;

import model.FileModel;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.bean.annotation.LocalGraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class DaoDownloadServiceImpl implements DownloadService {

    @LocalGraphSource(sourceFieldName = "dao")
    @TypedColumn(colTypes = {EntityColumnType.BINARY})
    @NotNull
    public EntityColumn binaryColumn;

    @LocalGraphSource(sourceFieldName = "dao")
    @TypedColumn(colTypes = {EntityColumnType.STRING, EntityColumnType.ENUM})
    @NotNull
    public EntityColumn fileNameColumn;

    public LoadDao dao;

    @Override
    public FileModel download(Object id) {
        // Both columns are requested in one load; the single id is wrapped in a one-element array
        // as the key values.
        TableRow tableRow = dao.loadByPK(Sets.newHashSet(binaryColumn, fileNameColumn), new Object[]{id});
        byte[] array = tableRow.get(binaryColumn);
        String filename = tableRow.get(fileNameColumn);
        // A null binary value gives null content rather than an empty string, so callers can tell
        // the two apart.
        String content = array == null ? null : Base64.getEncoder().encodeToString(array);
        FileModel result = new FileModel();
        result.setFileName(filename);
        result.setFileContent(content);
        return result;
    }
}
