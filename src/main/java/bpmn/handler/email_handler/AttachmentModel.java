/*
 * Holds one attachment's name and bytes, and detects its MIME type from the content with Apache
 * Tika when the object is built. The second constructor reads both values from an Attachment's
 * variables.
 */
package bpmn.handler.email_handler;

import org.apache.tika.Tika;

public class AttachmentModel {

    private final String fileName;

    private final byte[] fileContent;

    private final String fileType;

    public AttachmentModel(String fileName, byte[] fileContent) {
        this.fileName = fileName;
        this.fileContent = fileContent;
        // Null content leaves the type null instead of passing it to Tika.
        fileType = fileContent != null ? new Tika().detect(fileContent) : null;
    }

    public AttachmentModel(Attachment attachmentVariable) {
        this(attachmentVariable.fileNameVariable.getValue(), attachmentVariable.fileContentVariable.getValue());
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getFileContent() {
        return fileContent;
    }

    public String getFileType() {
        return fileType;
    }
}
