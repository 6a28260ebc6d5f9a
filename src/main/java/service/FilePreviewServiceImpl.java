/*
 * Loads every stored file row and turns each row that has both a name and content into a preview
 * model. The model carries Base64 content and a MIME type detected from the bytes. It also carries
 * an extension and an image flag derived from that MIME type. Deletion passes the id straight to
 * the DAO.
 */
package service;

import com.google.common.collect.Sets;

import dao.FilePreviewDao;

import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import model.FileModel;

import org.apache.tika.Tika;
import org.apache.tika.mime.MimeType;
import org.apache.tika.mime.MimeTypeException;
import org.apache.tika.mime.MimeTypes;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.bean.annotation.LocalGraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class FilePreviewServiceImpl implements FilePreviewService {

    @LocalGraphSource(sourceFieldName = "dao")
    @NotNull
    @TypedColumn(colTypes = EntityColumnType.NUMERIC)
    public EntityColumn fileIdColumn;

    @LocalGraphSource(sourceFieldName = "dao")
    @NotNull
    @TypedColumn(colTypes = {EntityColumnType.STRING, EntityColumnType.ENUM})
    public EntityColumn filenameColumn;

    @LocalGraphSource(sourceFieldName = "dao")
    @NotNull
    @TypedColumn(colTypes = EntityColumnType.BINARY)
    public EntityColumn fileContentColumn;

    public FilePreviewDao dao;

    @Override
    public FileModel[] loadData() {
        // Loads all rows with no filter, reading only the id, name and content columns.
        Set<EntityColumn> columnsToLoad = Collections.unmodifiableSet(Sets.newHashSet(fileIdColumn, filenameColumn, fileContentColumn));
        List<TableRow> rawRows = dao.load(columnsToLoad);
        return mapRawRows(rawRows);
    }

    /**
     * Rows with a null name or null content are skipped, not mapped.
     */
    protected FileModel[] mapRawRows(List<TableRow> rawRows) {
        return rawRows.stream()
                .filter(this::tableRowContainsFile)
                .map(this::mapRawRow)
                .toArray(FileModel[]::new);
    }

    private boolean tableRowContainsFile(TableRow tableRow) {
        return tableRow.get(filenameColumn) != null && tableRow.get(fileContentColumn) != null;
    }

    protected FileModel mapRawRow(TableRow rawRow) {
        // The bytes are Base64-encoded so they can travel as text.
        String content = Base64.getEncoder().encodeToString((byte[]) rawRow.get(fileContentColumn));

        // The type comes from sniffing the bytes, not from the file name.
        String contentType = new Tika().detect((byte[]) rawRow.get(fileContentColumn));
        MimeTypes defaultMimeTypes = MimeTypes.getDefaultMimeTypes();
        MimeType mimeType = null;
        try {
            // An unrecognised type name becomes a RuntimeException, which aborts the whole
            // loadData call.
            mimeType = defaultMimeTypes.forName(contentType);
        } catch (MimeTypeException e) {
            throw new RuntimeException("Couldn't get mime type from bytes", e);
        }

        String mimeTypeExtension = mimeType.getExtension();
        // Tika extensions start with a dot, so ".pdf" becomes "pdf"; an empty extension becomes
        // null.
        String extension = !mimeTypeExtension.isEmpty() ? mimeTypeExtension.substring(1) : null;
        // Only the top-level media type is checked, so "image/png" counts as an image and
        // "application/pdf" does not.
        boolean isImage = mimeType.getType().getType().equals("image");

        FileModel fileModel = new FileModel();
        fileModel.setFileId(rawRow.get(fileIdColumn));
        fileModel.setFileName((String) rawRow.get(filenameColumn));
        fileModel.setFileContent(content);
        fileModel.setMimeType(mimeType.getType().toString());
        fileModel.setIsImage(isImage);
        fileModel.setFileExtension(extension);

        return fileModel;
    }

    @Override
    public void deleteFile(Object fileId) {
        dao.delete(fileId);
    }
}
