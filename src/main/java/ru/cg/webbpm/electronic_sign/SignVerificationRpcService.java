/*
 * Read-only RPC behavior that looks up the stored signature of the document whose id is held in a
 * process variable. The id is read from the variable and passed to the DAO. The returned info is
 * tagged with that id before it is sent back.
 */
package ru.cg.webbpm.electronic_sign;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.transaction.annotation.Transactional;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;
import ru.cg.webbpm.modules.core.runtime.api.MessageBundleUtils;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

@RpcService
public class SignVerificationRpcService extends Behavior {
    @NotNull
    public DocumentProvider documentProvider;
    @NotNull
    public DocumentDao documentDao;
    @NotNull
    public BpmnVariable<Object> documentId;

    private static final MessageSourceAccessor MESSAGE_SOURCE = MessageBundleUtils.createAccessor("messages/SignVerification");

    @RpcCall
    @Transactional(readOnly = true)
    public SignInfo getSignInfo() {
        Object documentIdValue = getDocumentId();
        if (documentIdValue == null) return null;
        SignInfo signedInfo = documentDao.getSignInfo(documentIdValue);
        if (signedInfo == null) return null;
        // A record without a signature is reported as a localized error rather than returned. A
        // missing id or a missing record yields null.
        if (signedInfo.sign == null) throw new LocalizedException("sign.not.found", MESSAGE_SOURCE);
        signedInfo.documentId = documentIdValue;
        return signedInfo;
    }

    private Object getDocumentId() {
        return documentId.getValue();
    }
}
