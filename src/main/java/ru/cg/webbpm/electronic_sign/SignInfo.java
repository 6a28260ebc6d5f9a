/*
 * Model carrying a stored signature, its signed data, signer, signing time and document id.
 */
package ru.cg.webbpm.electronic_sign;

import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class SignInfo {
    public String signedData;
    public String sign;
    public String signatory;
    public String signingTime;
    public Object documentId;
}
