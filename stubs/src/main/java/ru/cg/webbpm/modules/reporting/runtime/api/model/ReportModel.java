/* Stand-in for the platform's ReportModel: a generated report file, its name and its bytes. */
package ru.cg.webbpm.modules.reporting.runtime.api.model;

public class ReportModel {

    private final String fileName;
    private final byte[] fileContent;

    public ReportModel(String fileName, byte[] fileContent) {
        this.fileName = fileName;
        this.fileContent = fileContent;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getFileContent() {
        return fileContent;
    }
}
