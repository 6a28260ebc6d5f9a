/*
 * A form service that only changes the current user's password. Loads return empty lists, and the
 * other save, delete and value-mapping methods throw UnsupportedOperationException. A save accepts
 * the id only when it equals the signed-in user's account id, finds the three password fields
 * among the form's child components by name, and reads their values from the submitted field data.
 * It then checks the current password against the stored hash, checks that both new entries match,
 * and stores the encoded new password. Ids pass through parseId unchanged as strings.
 */
package service.container;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import model.BpmnVariableForSave;
import model.FieldData;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;

import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;
import ru.cg.webbpm.modules.core.runtime.api.MessageBundleUtils;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.security.api.model.SimpleCredentials;
import ru.cg.webbpm.modules.security.api.model.User;
import ru.cg.webbpm.modules.security.api.runtime.RuntimeUser;
import ru.cg.webbpm.modules.security.api.runtime.SecurityContext;
import ru.cg.webbpm.modules.security.api.service.SimpleCredentialsService;
import ru.cg.webbpm.modules.security.api.service.UserService;
import ru.cg.webbpm.modules.webkit.beans.ObjectContext;

public class ChangePasswordFormServiceImpl extends AbstractFormService implements FormService {

    private static final MessageSourceAccessor MESSAGE_SOURCE = MessageBundleUtils.createAccessor("messages/ChangePassword");

    /**
     * These names are compared with each child component's name to find the guid under which its
     * value is submitted.
     */
    private static final String CURRENT_PASSWORD_FIELD_NAME = "currentPassword";
    private static final String NEW_PASSWORD_FIELD_NAME = "newPassword";
    private static final String NEW_PASSWORD_CONFIRM_FIELD_NAME = "newPasswordConfirm";

    @Autowired
    private UserService userService;

    @Autowired
    private SimpleCredentialsService simpleCredentialsService;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private SecurityContext securityContext;

    @Override
    protected List<FieldData> loadData(Object selectedId, List<String> loadableComponentIds) {
        return Collections.emptyList();
    }

    @Override
    public List<FieldData> loadData() {
        return Collections.emptyList();
    }

    @Override
    protected Object saveDataById(Object selectedId, List<FieldData> fieldData) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object saveData(String navigateTo, List<FieldData> fieldData, Boolean completeTask, List<BpmnVariableForSave> bpmnVariables) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Map<EntityColumn, Object> getValuesForSave(Object selectedId, List<FieldData> fieldData) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object deleteData(String navigateTo, List<BpmnVariableForSave> bpmnVariables) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object deleteData(Object selectedId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Replaces the base pipeline entirely, so any formValidators and postActionHandlers configured
     * on this bean are not run.
     */
    @Override
    public Object saveData(Object selectedId, List<FieldData> fieldDataList) throws Exception {
        String currentPasswordFieldId = null;
        String currentPasswordFieldValue = null;
        String newPasswordFieldId = null;
        String newPasswordFieldValue = null;
        String newPasswordConfirmFieldId = null;
        String newPasswordConfirmFieldValue = null;

        // The id must be a String, or the cast fails. The permission check comes first, so nothing
        // is read or compared for another account.
        String userAccountId = (String) selectedId;
        if (!isCurrentUser(userAccountId)) {
            throw new LocalizedException("no.permissions.change.password", MESSAGE_SOURCE);
        }

        // The check sits at the top of the loop, so the loop breaks on the pass after the third
        // guid is found. Children with any other name are ignored.
        for (ObjectContext oc : objectContext.getChildrenContext()) {
            if (StringUtils.isNotEmpty(currentPasswordFieldId) && StringUtils.isNotEmpty(newPasswordFieldId)
                && StringUtils.isNotEmpty(newPasswordConfirmFieldId)) {
                break;
            }

            if (CURRENT_PASSWORD_FIELD_NAME.equals(oc.getName())) {
                currentPasswordFieldId = oc.getId();
            } else if (NEW_PASSWORD_FIELD_NAME.equals(oc.getName())) {
                newPasswordFieldId = oc.getId();
            } else if (NEW_PASSWORD_CONFIRM_FIELD_NAME.equals(oc.getName())) {
                newPasswordConfirmFieldId = oc.getId();
            }
        }

        // A missing field is only printed to standard output and processing continues. Its value
        // then stays null, so the blank checks below reject the request.
        if (StringUtils.isBlank(currentPasswordFieldId)) {
            System.out.println(String.format("Can not find guid by the field name: '%s'", CURRENT_PASSWORD_FIELD_NAME));
        }
        if (StringUtils.isBlank(newPasswordFieldId)) {
            System.out.println(String.format("Can not find guid by the field name: '%s'", NEW_PASSWORD_FIELD_NAME));
        }
        if (StringUtils.isBlank(newPasswordConfirmFieldId)) {
            System.out.println(String.format("Can not find guid by the field name: '%s'", NEW_PASSWORD_CONFIRM_FIELD_NAME));
        }

        // A field guid that stays null matches no entry. If the same guid is submitted twice, the
        // later entry wins. Each value is cast to String.
        for (FieldData fd : fieldDataList) {
            if (currentPasswordFieldId != null && currentPasswordFieldId.equals(fd.getComponentGuid())) {
                currentPasswordFieldValue = (String) fd.getValue();
            } else if (newPasswordFieldId != null && newPasswordFieldId.equals(fd.getComponentGuid())) {
                newPasswordFieldValue = (String) fd.getValue();
            } else if (newPasswordConfirmFieldId != null && newPasswordConfirmFieldId.equals(fd.getComponentGuid())) {
                newPasswordConfirmFieldValue = (String) fd.getValue();
            }
        }

        // Blank checks run in field order before any stored-data lookup. The current password is
        // verified before the new entries are compared, so a wrong current password is reported
        // even when the new entries differ.
        if (StringUtils.isBlank(currentPasswordFieldValue)) {
            throw new LocalizedException("current.password.empty", MESSAGE_SOURCE);
        }
        if (StringUtils.isBlank(newPasswordFieldValue)) {
            throw new LocalizedException("new.password.empty", MESSAGE_SOURCE);
        }
        if (StringUtils.isBlank(newPasswordConfirmFieldValue)) {
            throw new LocalizedException("new.password.confirm.empty", MESSAGE_SOURCE);
        }

        User user = getUser(userAccountId);
        // A missing user raises a RuntimeException, and missing credentials raise
        // UsernameNotFoundException, both before any password comparison.
        SimpleCredentials userCredentials = getUserCredentials(user.username());
        String passwordFromDB = simpleCredentialsService.getPassword(user.username());
        // matches takes the raw input first and the stored encoded value second.
        if (!passwordEncoder.matches(currentPasswordFieldValue, passwordFromDB)) {
            throw new LocalizedException("current.password.incorrect", MESSAGE_SOURCE);
        }
        if (!Objects.equals(newPasswordFieldValue, newPasswordConfirmFieldValue)) {
            throw new LocalizedException("new.passwords.not.equal", MESSAGE_SOURCE);
        }
        // Only the encoded form of the new password is written, on the same credentials object
        // that was loaded above.
        userCredentials.password(passwordEncoder.encode(newPasswordFieldValue));
        simpleCredentialsService.update(userCredentials);
        return selectedId;
    }

    @Override
    public Object parseId(String idString) {
        return idString;
    }

    /**
     * Compares the id with the security context user's account id; when there is no current user,
     * that id is taken as null.
     */
    private boolean isCurrentUser(String id) {
        RuntimeUser runtimeUser = securityContext.getCurrentUser();
        String currentUserAccountId = runtimeUser != null ? runtimeUser.userAccountId() : null;
        return StringUtils.equals(id, currentUserAccountId);
    }

    private User getUser(String id) {
        User user = userService.get(id);
        if (user == null) {
            throw new RuntimeException(String.format("User with id '%s' not found", id));
        }
        return user;
    }

    private SimpleCredentials getUserCredentials(String username) {
        SimpleCredentials credentials = simpleCredentialsService.getByUsername(username);
        if (credentials == null) {
            throw new UsernameNotFoundException(String.format("User '%s' not found", username));
        }
        return credentials;
    }

}
