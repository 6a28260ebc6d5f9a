/*
 * Stores and loads uploaded files for a form record. With maxFilesToUpload of 1 the file sits on
 * the main table row; above 1 each file is a row in a link table pointing back to the main record.
 * Loading filters by the record key, skips rows without a file, and builds FileModel objects whose
 * MIME type and extension come from the bytes. Saving compares incoming file ids with stored ones:
 * in multi mode it deletes missing ids and inserts new files. refTablePKColumn is shared state:
 * loadDataByKeyValue or saveMultiple must set it before mapRawRow reads it in multi mode.
 */
package service.field;

import component.BaseFileUploadComponent;
import component.field.dataconvert.ByteaValueConverter;
import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;

import dao.field.FileUploadDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import model.FieldData;
import model.FileModel;

import org.apache.tika.Tika;
import org.apache.tika.mime.MimeType;
import org.apache.tika.mime.MimeTypeException;
import org.apache.tika.mime.MimeTypes;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.transaction.annotation.Transactional;

import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;
import ru.cg.webbpm.modules.core.runtime.api.MessageBundleUtils;
import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.LocalGraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.Exclude;

import service.FormGraphSource;

public class FileUploadServiceImpl extends BaseFileUploadComponent implements FileUploadService {
  private static final MessageSourceAccessor MESSAGE_SOURCE =
      MessageBundleUtils.createAccessor("messages/file_upload_messages");

  /**
   * DAO for the table holding file rows; the columns below are resolved against its graph.
   */
  @NotNull
  @Exclude
  public FileUploadDao fileUploadDao;
  @Exclude
  @NotNull
  @GraphSource(FormGraphSource.class)
  public EntityColumn mainTablePKColumn;
  /**
   * Only required and shown when several files are allowed; it joins link-table rows to the main
   * record.
   */
  @Exclude
  @NotNull(predicate = "maxFilesToUpload > 1")
  @LocalGraphSource(sourceFieldName = "fileUploadDao")
  @Visible(predicate = "maxFilesToUpload > 1")
  public EntityColumn refToMainTablePKFromLinkTable;
  @Exclude
  @NotNull
  @LocalGraphSource(sourceFieldName = "fileUploadDao")
  public EntityColumn fileNameColumn;
  @Exclude
  @NotNull
  @LocalGraphSource(sourceFieldName = "fileUploadDao")
  public EntityColumn fileContentColumn;

  /**
   * Converts file content between the client's String form and the byte array stored in the
   * content column.
   */
  private final ByteaValueConverter converter = new ByteaValueConverter();

  /**
   * Primary key of the file table, cached by loadDataByKeyValue and saveMultiple so mapRawRow can
   * read each file's id in multi mode.
   */
  private EntityColumn refTablePKColumn;

  @Override
  public EntityColumn getLoadColumn() {
    return mainTablePKColumn;
  }

  @Override
  public FileModel[] loadDataByKeyValue(Object keyValue) {
    EntityColumn tableColumn = mainTablePKColumn;
    LoadOptions loadOptions = new LoadOptions();
    if (maxFilesToUpload > 1) {
      loadOptions.setLoadPK(true);
      addLinkFilter(loadOptions, keyValue);
      tableColumn = refToMainTablePKFromLinkTable;
      // Must be set before mapRawRows, because mapRawRow reads this column for the file id.
      refTablePKColumn = getRefTablePKField();
    } else {
      EntityFilter keyColumnFilter =
          new EntityFilter(keyValue, FilterOperation.EQUAL, mainTablePKColumn);
      loadOptions.setEntityFilters(Collections.singletonList(keyColumnFilter));
    }
    Set<EntityColumn> columnsToLoad = new HashSet<>();
    columnsToLoad.add(tableColumn);
    columnsToLoad.add(fileNameColumn);
    columnsToLoad.add(fileContentColumn);
    List<TableRow> rawRows = fileUploadDao.load(columnsToLoad, loadOptions);
    return mapRawRows(rawRows);
  }

  @Override
  @Transactional
  public void save(Object id, List<FieldData> dataList) {
    String currentComponentId = getObjectId();

    Optional<FieldData> fieldDataOptional =
        dataList.stream().filter(fieldData -> fieldData.getComponentGuid().equals(currentComponentId))
            .findFirst();
    if (!fieldDataOptional.isPresent()) {
      return;
    }
    // The client sends each file as a map with fileName, fileContent and fileId keys.
    List<LinkedHashMap<String, ?>> rawValues = (List<LinkedHashMap<String, ?>>)fieldDataOptional.get().getValue();
    if (rawValues == null || rawValues.size() == 0) {
      return;
    }
    List<FileModel> fileModels = rawValues.stream().map(this::convertValue)
        .collect(Collectors.toList());
    if (maxFilesToUpload > 1) {
      saveMultiple(id, fileModels);
    } else {
      FileModel fileModel;
      if (fileModels.size() > 0) {
        fileModel = fileModels.get(0);
      } else {
        fileModel = new FileModel();
      }
      saveSimple(id, fileModel);
    }
  }

  private FileModel convertValue(LinkedHashMap<String, ?> map) {
    FileModel fileModel = new FileModel();
    fileModel.setFileName((String)map.get("fileName"));
    fileModel.setFileContent((String)map.get("fileContent"));
    fileModel.setFileId(map.get("fileId"));
    return fileModel;
  }

  /**
   * Loads the main PK column of every row the DAO returns and saves only if the model's converted
   * id is not among them, so a file the client sent back unchanged is not written again.
   */
  public void saveSimple(Object mainTableId, FileModel fileModel) {
    Set<EntityColumn> columnsToLoad = Collections.singleton(mainTablePKColumn);
    List<TableRow> rawData = fileUploadDao.load(columnsToLoad);
    List<Object> savedIds = new ArrayList<>();
    for (TableRow tableRow : rawData) {
      savedIds.addAll(tableRow.getColumnToDataMap().values());
    }
    Object fileId = getFileId(fileModel, mainTablePKColumn.getType());
    FileModel modelForSave =
        !savedIds.isEmpty() && fileId != null && savedIds.contains(fileId) ? null : fileModel;
    if (modelForSave != null) {
      saveToDb(mainTableId, modelForSave, mainTablePKColumn);
    }
  }

  /**
   * Brings the stored file set for one record in line with the incoming list. Example: stored ids
   * {1, 2}, incoming ids [2, null]: id 1 is deleted, id 2 is left alone, and the file with a null
   * id is inserted.
   */
  public void saveMultiple(Object mainTableId, List<FileModel> fileModels) {
    LoadOptions loadOptions = new LoadOptions();
    addLinkFilter(loadOptions, mainTableId);
    refTablePKColumn = getRefTablePKField();
    Set<EntityColumn> columnsToLoad = Collections.singleton(refTablePKColumn);
    List<TableRow> rawData = fileUploadDao.load(columnsToLoad, loadOptions);
    List<Object> savedIds = new ArrayList<>();
    for (TableRow tableRow : rawData) {
      savedIds.addAll(tableRow.getColumnToDataMap().values());
    }
    Class<?> clazz = refTablePKColumn.getType();
    List<FileModel> modelsForSave = fileModels.stream().filter(fileModel -> {
      Object fileId = getFileId(fileModel, clazz);
      return savedIds.isEmpty() || fileId == null || !savedIds.contains(fileId);
    }).collect(Collectors.toList());
    List<Object> fileModelsIds = fileModels.stream()
        .map(fileModel -> getFileId(fileModel, clazz))
        .collect(Collectors.toList());
    List<Object> idsForDelete = savedIds.stream()
        .filter(savedId -> !fileModelsIds.contains(savedId))
        .collect(Collectors.toList());
    for (Object idForDelete : idsForDelete) {
      EntityFilter linkedTableFilter =
          new EntityFilter(idForDelete, FilterOperation.EQUAL, refTablePKColumn);
      fileUploadDao.delete(Arrays.asList(linkedTableFilter));
    }
    for (FileModel modelForSave : modelsForSave) {
      saveToDb(mainTableId, modelForSave, refToMainTablePKFromLinkTable);
    }
  }

  /**
   * Converts the client-side id to the column's Java type so that contains() compares like with
   * like; a null id marks a new file.
   */
  private Object getFileId(FileModel fileModel, Class<?> columnType) {
    Object fileId = fileModel.getFileId();
    if (fileModel.getFileId() == null) {
      return null;
    }
    DataConverter dataConverter = DataConverterProvider.getDataConverter(columnType);
    return dataConverter.convertValueForSave(fileId);
  }

  /**
   * Each save writes name, content bytes and the record id into the given column: the main PK in
   * single mode, the link column in multi mode.
   */
  private void saveToDb(Object mainTableId, FileModel fileModel, EntityColumn entityColumn) {
    Map<EntityColumn, Object> valuesForSave = new HashMap<>();
    String fileName = fileModel.getFileName();
    byte[] content = converter.convertValueForSave(fileModel.getFileContent());
    valuesForSave.put(fileNameColumn, fileName);
    valuesForSave.put(fileContentColumn, content);
    valuesForSave.put(entityColumn, mainTableId);
    fileUploadDao.save(valuesForSave);
  }

  private void addLinkFilter(LoadOptions loadOptions, Object keyValue) {
    EntityFilter keyColumnFilter =
        new EntityFilter(keyValue, FilterOperation.EQUAL, refToMainTablePKFromLinkTable);
    loadOptions.setEntityFilters(Collections.singletonList(keyColumnFilter));
  }

  private FileModel[] mapRawRows(List<TableRow> rawRows) {
    return rawRows.stream().filter(this::tableRowContainsFile).map(this::mapRawRow)
        .toArray(FileModel[]::new);
  }

  /**
   * Rows with a null name or content are dropped, for example a main-table row that has no file
   * yet.
   */
  private boolean tableRowContainsFile(TableRow tableRow) {
    return tableRow.get(fileNameColumn) != null && tableRow.get(fileContentColumn) != null;
  }

  private FileModel mapRawRow(TableRow rawRow) {
    Object fileId =
        maxFilesToUpload > 1 ? rawRow.get(refTablePKColumn) : rawRow.get(mainTablePKColumn);
    String fileName = rawRow.get(fileNameColumn).toString();
    String content = converter.convertValueForLoad((byte[])rawRow.get(fileContentColumn));

    // Tika guesses the media type from the content bytes, not from the file name.
    String contentType = new Tika().detect((byte[])rawRow.get(fileContentColumn));
    MimeTypes defaultMimeTypes = MimeTypes.getDefaultMimeTypes();
    MimeType mimeType;
    try {
      mimeType = defaultMimeTypes.forName(contentType);
    } catch (MimeTypeException e) {
      throw new LocalizedException("mime_type_error", MESSAGE_SOURCE);
    }
    String mimeTypeExtension = mimeType.getExtension();
    // The registered extension starts with a dot, so ".pdf" becomes "pdf"; an empty extension
    // gives null.
    String extension = !mimeTypeExtension.isEmpty() ? mimeTypeExtension.substring(1) : null;
    // A file counts as an image when the top-level type is "image", as in image/png.
    boolean isImage = mimeType.getType().getType().equals("image");

    FileModel fileModel = new FileModel();
    fileModel.setFileId(fileId);
    fileModel.setFileName(fileName);
    fileModel.setFileContent(content);
    fileModel.setMimeType(mimeType.getType().toString());
    fileModel.setIsImage(isImage);
    fileModel.setFileExtension(extension);

    return fileModel;
  }

  /**
   * Fails unless the DAO reports exactly one primary key column, since file ids are read from that
   * single column.
   */
  public EntityColumn getRefTablePKField() {
    Set<EntityColumn> pkColumns = fileUploadDao.getPkFields();
    if (pkColumns != null && pkColumns.size() == 1) {
      return pkColumns.iterator().next();
    }
    throw new RuntimeException("Table must contain only one pk column");
  }
}
