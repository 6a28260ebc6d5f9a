/* Stand-in for the platform's ErrorMetadata: the coded messages of an error answer. */
package ru.cg.webbpm.modules.core.error_handling.api;

import java.util.ArrayList;
import java.util.List;

public class ErrorMetadata {

    private final List<ErrorMetadataItem> items = new ArrayList<>();

    public List<ErrorMetadataItem> getItems() {
        return items;
    }
}
