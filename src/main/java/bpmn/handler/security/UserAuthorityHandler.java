/*
 * Copies the current user's login, name parts, account id, organization unit, groups and roles
 * into process variables through the variable service. Each BpmnVariable field only names the
 * target variable, and a field left null is skipped. Role and group flag entries each receive true
 * when any of the user's roles or groups equals the entry's matching value, ignoring case.
 */
package bpmn.handler.security;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.bpmn.beans.handler.TaskHandler;
import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.VariableService;
import ru.cg.webbpm.modules.security.api.runtime.RuntimeUser;
import ru.cg.webbpm.modules.security.api.runtime.SecurityContext;

/**
 * Обработчик, загружающий данные об авторизованном пользователе в переменные.
 */
public class UserAuthorityHandler implements TaskHandler {
   /**
    * Writes process variables by name; the security context below supplies the current user.
    */
   @Autowired
   private VariableService variableService;
   @Autowired
   private SecurityContext securityContext;

   /**
    * Optional targets: only the variable's name is used, and a null field means that value is not
    * written.
    */
   public BpmnVariable<String> login;
   public BpmnVariable<String> userAccountId;
   public BpmnVariable<String> userFio;
   public BpmnVariable<String> firstName;
   public BpmnVariable<String> lastName;
   public BpmnVariable<String> middleName;

   public BpmnVariable<String> orgName;
   public BpmnVariable<String> orgCode;

   public BpmnVariable<Collection<String>> userGroups;
   public BpmnVariable<Collection<String>> userRoles;

   /**
    * Flag entries that write a Boolean telling whether the user has the entry's role, or, for the
    * group array, the entry's group.
    */
   public UserHasPropertyVariable[] hasRoleVariables;
   public UserHasPropertyVariable[] hasGroupVariables;

   @Override
   public void executeHandler() {
      // The user is fetched once and reused for every value below; login alone is read from the
      // security context directly rather than from this object.
      RuntimeUser runtimeUser = securityContext.getCurrentUser();
      if (login != null) {
         variableService.setProcessVariable(login.getName(), securityContext.getCurrentUsername());
      }
      // Last, first and middle names are joined with spaces. A null middle name becomes empty and
      // trim drops the trailing space, so last name "L", first name "F" and no middle name give "L
      // F".
      if (userFio != null) {
         variableService.setProcessVariable(userFio.getName(),
                 String.join(" ", runtimeUser.lastName(), runtimeUser.firstName(),
                         runtimeUser.middleName() == null ? "" : runtimeUser.middleName()).trim());
      }
      if (userAccountId != null) {
         variableService.setProcessVariable(userAccountId.getName(), runtimeUser.userAccountId());
      }
      if (firstName != null) {
         variableService.setProcessVariable(firstName.getName(), runtimeUser.firstName());
      }
      if (lastName != null) {
         variableService.setProcessVariable(lastName.getName(), runtimeUser.lastName());
      }
      if (middleName != null) {
         variableService.setProcessVariable(middleName.getName(), runtimeUser.middleName());
      }
      if (orgName != null) {
         variableService.setProcessVariable(orgName.getName(), runtimeUser.orgUnitName());
      }
      if (orgCode != null) {
         variableService.setProcessVariable(orgCode.getName(), runtimeUser.orgUnitCode());
      }

      // Groups and roles are read even when their collection variables are not configured, because
      // the flag loops below match against them.
      Collection<String> groups = runtimeUser.groups();
      if (userGroups != null) {
         variableService.setProcessVariable(userGroups.getName(), groups);
      }
      Collection<String> userRolesCollection = runtimeUser.roles();
      if (userRoles != null) {
         variableService.setProcessVariable(userRoles.getName(), userRolesCollection);
      }
      // Matching compares against the trimmed entry value ignoring case, so a role "Admin" matches
      // an entry of " admin ". An empty role list sets every flag to false.
      if (hasRoleVariables != null) {
         Arrays.stream(hasRoleVariables)
                 .forEach(variable -> variableService.setProcessVariable(variable.getVariable().getName(),
                         userRolesCollection.stream().anyMatch(role -> role.equalsIgnoreCase(variable.getValueForMatching()))));
      }
      // Same matching as for roles, over the user's groups.
      if (hasGroupVariables != null) {
         Arrays.stream(hasGroupVariables)
                 .forEach(variable -> variableService.setProcessVariable(variable.getVariable().getName(),
                         groups.stream().anyMatch(group -> group.equalsIgnoreCase(variable.getValueForMatching()))));
      }

   }

}
