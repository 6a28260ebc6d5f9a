/*
 * Extends the email handler so messages also carry attachments read from a database. The handler's
 * own attachments come first, followed by one attachment for each row that attachmentsDao loads.
 * Each of these takes its name from fileNameColumn and its bytes from fileContentColumn. Because
 * the parent calls getAttachmentModels once before sending, these rows are loaded once, and every
 * per-row message gets the same list.
 */
package bpmn.handler.email_handler;

import database.dao.DefaultLoadDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.annotation.LocalGraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

/**
 * EmailHandler, in addition to attachments supplied in handler, allows to select attachments from database.
 */
public class SqlAttachmentsEmailHandler extends EmailHandler {

    /**
     * Supplies the attachments only; the parent's dao still chooses one mail per row.
     */
    @NotNull
    public DefaultLoadDao attachmentsDao;
    /**
     * Both columns are resolved from attachmentsDao's entity graph; the content column must be
     * binary.
     */
    @LocalGraphSource(sourceFieldName = "attachmentsDao")
    @NotNull
    @TypedColumn(colTypes = {EntityColumnType.STRING, EntityColumnType.ENUM})
    public EntityColumn fileNameColumn;
    @LocalGraphSource(sourceFieldName = "attachmentsDao")
    @NotNull
    @TypedColumn(colTypes = EntityColumnType.BINARY)
    public EntityColumn fileContentColumn;

    @Override
    protected List<AttachmentModel> getAttachmentModels() {
        // Copied into a new ArrayList because the parent can return Collections.emptyList, which
        // cannot be added to.
        final List<AttachmentModel> attachmentModels = new ArrayList<>(super.getAttachmentModels());
        attachmentModels.addAll(selectSqlAttachmentModels());
        return attachmentModels;
    }

    private List<AttachmentModel> selectSqlAttachmentModels() {
        LoadOptions loadOptions = new LoadOptions();
        Set<EntityColumn> columnsToLoad = new HashSet<>();
        columnsToLoad.add(fileNameColumn);
        columnsToLoad.add(fileContentColumn);

        // Loads only the name and content columns.
        List<TableRow> loadedData = attachmentsDao.load(columnsToLoad, loadOptions);
        return loadedData.stream()
                .map(this::convertToAttachmentModel)
                .collect(Collectors.toList());
    }

    /**
     * Casts the name to String and the content to a byte array; null content yields a model with a
     * null type.
     */
    private AttachmentModel convertToAttachmentModel(TableRow row) {
        return new AttachmentModel(
                (String) row.get(fileNameColumn),
                (byte[]) row.get(fileContentColumn)
        );
    }
}
