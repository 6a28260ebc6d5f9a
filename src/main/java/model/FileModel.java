/*
 * Plain holder of one file's metadata and Base64 content, with a public field and a matching
 * getter and setter for each value.
 */
package model;

import ru.cg.webbpm.modules.webkit.annotations.Model;

/**
 * A file sent to or from the browser; the content is Base64 text.
 */
@Model
public class FileModel {

    /**
     * Typed as Object, so an id of any type can be carried.
     */
    public Object fileId;
    public String fileName;
    public String fileContent;
    public String mimeType;
    public boolean isImage;
    public String fileExtension;

    public Object getFileId() {
        return fileId;
    }

    public void setFileId(Object fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Named getIsImage rather than isImage, so bean tools derive the property name isImage,
     * matching the field.
     */
    public boolean getIsImage() {
        return isImage;
    }

    public void setIsImage(boolean isImage) {
        this.isImage = isImage;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }
}
