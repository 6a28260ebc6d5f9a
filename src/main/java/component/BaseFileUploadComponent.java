package component;

import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

/**
 * Base component to work with uploaded file.
 */
public abstract class BaseFileUploadComponent extends CustomGraphSaveLoadComponent<Object> {
    /**
     * Defaults to a single file unless configured otherwise.
     */
    @NotNull
    public int maxFilesToUpload = 1;

    public int getMaxFilesToUpload() {
        return maxFilesToUpload;
    }
}
