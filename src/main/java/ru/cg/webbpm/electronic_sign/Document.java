/*
 * Mutable model holding one document's format version and its content as plain text or Base64,
 * with chained setters that each assign one field and return the same instance.
 */
package ru.cg.webbpm.electronic_sign;

import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class Document {

    public String formatVersion;
    public String content;
    public String contentInBase64;

    public Document version(String version) {
        this.formatVersion = version;
        return this;
    }

    public Document content(String content) {
        this.content = content;
        return this;
    }

    public Document contentInBase64(String contentInBase64) {
        this.contentInBase64 = contentInBase64;
        return this;
    }

}
