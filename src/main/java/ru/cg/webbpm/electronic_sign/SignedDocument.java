/*
 * Model of a signed document sent by the client: content as text or Base64, hash, signature, key,
 * algorithm and sign type.
 */
package ru.cg.webbpm.electronic_sign;

import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class SignedDocument {
    public String documentFormatVersion;
    public String document;
    public String documentInBase64;
    public String documentHash;
    public String sign;
    public String publicKey;
    public String hashAlgorithm;
    public String signType;
}
