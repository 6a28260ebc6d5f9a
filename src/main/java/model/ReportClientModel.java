package model;

import ru.cg.webbpm.modules.webkit.annotations.Model;

/**
 * Generated report file sent to the browser; the content is Base64 text of the report bytes.
 */
@Model
public class ReportClientModel {

    public String fileName;
    /**
     * Base64 text is a third longer than the report itself: 300 bytes become 400 characters.
     */
    public String fileContent;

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
}
