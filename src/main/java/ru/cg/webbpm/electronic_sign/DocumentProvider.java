/*
 * Contract for fetching a document's text by id and format version.
 */
package ru.cg.webbpm.electronic_sign;

import java.util.List;

public interface DocumentProvider<T> {
    List<String> supportedFormatVersions();
    String latestFormatVersion();
    String getDocument(T documentId, String formatVersion);
}
