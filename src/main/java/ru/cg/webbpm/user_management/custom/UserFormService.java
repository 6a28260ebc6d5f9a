/*
 * Backs a user edit form: loading reads one user, and for form login their credentials, into field
 * values keyed by entity column, and saving writes them back in one transaction. saveData first
 * creates or updates the user through saveUser. It then saves credentials only when form login is
 * enabled and the user source is local. Last it stores custom fields keyed by the user id. Load
 * and save both address values through column("user", ...) keys, so a key renamed on one side must
 * also be renamed on the other.
 */
package ru.cg.webbpm.user_management.custom;

import java.lang.invoke.MethodHandles;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import model.FieldData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.annotation.Transactional;

import ru.cg.webbpm.modules.database.api.bean.TableFieldData;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.security.api.auth.AuthMethod;
import ru.cg.webbpm.modules.security.api.enums.UserSourceType;
import ru.cg.webbpm.modules.security.api.model.OrgUnit;
import ru.cg.webbpm.modules.security.api.model.SimpleCredentials;
import ru.cg.webbpm.modules.security.api.model.User;
import ru.cg.webbpm.modules.security.api.service.OrgUnitService;
import ru.cg.webbpm.modules.security.api.service.SimpleCredentialsService;
import ru.cg.webbpm.modules.security.api.service.UserService;
import ru.cg.webbpm.modules.security.api.util.EngineSecurityUtils;
import ru.cg.webbpm.user_management.RestFormBaseService;

/**
 * Сервис для формы пользователя.
 */
public class UserFormService extends RestFormBaseService {

	private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	@Autowired private UserService userService;
	@Autowired private OrgUnitService orgUnitService;
	@Autowired private SimpleCredentialsService simpleCredentialsService;
	/**
	 * Hashes a submitted password before it is put on the credentials object.
	 */
	@Autowired private PasswordEncoder passwordEncoder;
	/**
	 * Read on each load and save to learn which login methods are enabled.
	 */
	@Autowired private Environment environment;

	@Override
	@Secured("USER_MANAGEMENT.USER.READ")
	public List<FieldData> loadData(Object id) {
		// Overridden only to attach the read authority; the work is left to the base class.
		return super.loadData(id);
	}

	@Override
	protected List<FieldData> load(String id, Map<EntityColumn, List<String>> formFieldMap) {
		User user = userService.get(id);
		List<FieldData> results = new ArrayList<>();

		// Last name, then first name, then the middle name only when present, e.g. "Smith John
		// Paul", or "Smith John" without one.
		String fullName = user.lastName() + " " + user.firstName();
		if (user.middleName() != null) {
			fullName += " " + user.middleName();
		}

		addResult(column("user", "id"), id, results, formFieldMap);
		addResult(column("user", "username"), user.username(), results, formFieldMap);
		addResult(column("user", "fullName"), fullName, results, formFieldMap);
		addResult(column("user", "lastName"), user.lastName(), results, formFieldMap);
		addResult(column("user", "firstName"), user.firstName(), results, formFieldMap);
		addResult(column("user", "middleName"), user.middleName(), results, formFieldMap);
		addResult(column("user", "email"), user.email(), results, formFieldMap);
		addResult(column("user", "created"), user.created(), results, formFieldMap);
		addResult(column("user", "updated"), user.updated(), results, formFieldMap);
		// Only the org unit id goes to the form, not the org unit itself.
		addResult(column("user", "orgUnitId"), user.orgUnit().id(), results, formFieldMap);
		addResult(column("user", "locked"), user.locked(), results, formFieldMap);
		addResult(column("user", "phone"), user.phone(), results, formFieldMap);

		// Password dates are shown only when form login is enabled and the user has a credentials
		// record; otherwise those fields get no value.
		if (EngineSecurityUtils.getEnvironmentAuthMethods(environment).contains(AuthMethod.FORM)) {
			SimpleCredentials simpleCredentials = simpleCredentialsService.get(id);
			if (simpleCredentials != null) {
				addResult(column("user", "passwordExpires"), simpleCredentials.passwordExpires(), results, formFieldMap);
				addResult(column("user", "passwordUpdated"), simpleCredentials.passwordUpdated(), results, formFieldMap);
			}
		}

		return results;
	}

	@Override
	@Secured({"USER_MANAGEMENT.USER.WRITE",
		"USER_MANAGEMENT.USER.BOUND_GROUPS.BIND",
		"USER_MANAGEMENT.USER.BOUND_GROUPS.UNBIND"})
	@Transactional
	public Object saveData(Object id, List<FieldData> fieldData) throws Exception {
		// The user is saved first, and the object it returns supplies the id that the credentials
		// and custom fields are stored under.
		User user = saveUser(id, fieldData);
		// A new user (null id) is treated as local; an existing one takes its source from the user
		// service.
		UserSourceType userSourceType = id != null ? userService.getUserSourceByUserId(String.valueOf(id))
			: UserSourceType.LOCAL;
		/*
		Сохранение авторизационных данных в случае, если локальном или комбинированный способ авторизации
		 */
		if (EngineSecurityUtils.getEnvironmentAuthMethods(environment).contains(AuthMethod.FORM) && userSourceType.equals(UserSourceType.LOCAL)) {
			saveSimpleCredentials(user, fieldData);
		} else if (userSourceType.equals(UserSourceType.LDAP)) {
			// Credentials of LDAP users are not written here, only logged; for any other non-local
			// source nothing is done.
			LOGGER.info("Credentials for user " + user.username() + " is processed by Ldap");
		}
		// Custom fields are saved whatever the user source or login method.
		saveCustomFields(user, fieldData);

		return user.id();
	}

	/**
	 * Builds a fresh User from form values instead of loading the stored one, so a field missing
	 * from the form arrives as null.
	 */
	protected User saveUser(Object id, List<FieldData> fieldData) {
		Map<EntityColumn, Object> valuesForSave = getValuesForSave(fieldData);
		User user = new User();
		user.id((String) id);
		user.lastName((String) valuesForSave.get(column("user", "lastName")));
		user.firstName((String) valuesForSave.get(column("user", "firstName")));
		user.middleName((String) valuesForSave.get(column("user", "middleName")));
		user.email((String) valuesForSave.get(column("user", "email")));
		user.phone((String) valuesForSave.get(column("user", "phone")));
		Boolean locked = (Boolean) valuesForSave.get(column("user", "locked"));
		// Unlocked by default only for a new user; for an existing user a missing value stays
		// null.
		user.locked(locked == null && id == null ? Boolean.FALSE : locked);
		// Every save marks the email as confirmed.
		user.emailConfirmed(true);
		String orgUnitId = (String) valuesForSave.get(column("user", "orgUnitId"));
		OrgUnit orgUnit = orgUnitService.get(orgUnitId);
		user.orgUnit(orgUnit);


		if (id == null) {
			// Username is read from the form only on create; on update the user object keeps it
			// unset.
			user.username((String) valuesForSave.get(column("user", "username")));
			userService.create(user);
		} else {
			userService.update(user);
		}

		return user;
	}

	protected void saveSimpleCredentials(User user, List<FieldData> fieldData) {
		Map<EntityColumn, Object> valuesForSave = getValuesForSave(fieldData);
		SimpleCredentials simpleCredentials = new SimpleCredentials();
		simpleCredentials.userAccountId(user.id());
		simpleCredentials.username(user.username());
		// Expiry is copied as submitted and may be null.
		simpleCredentials.passwordExpires((Timestamp) valuesForSave.get(column("user", "passwordExpires")));
		Object password = valuesForSave.get(column("user", "password"));
		// With no password in the form, the password and its update time stay unset on this
		// object, so only a newly entered password is hashed and stamped.
		if (password != null) {
			simpleCredentials.password(passwordEncoder.encode((String) password));
			simpleCredentials.passwordUpdated(Timestamp.from(Instant.now()));
		}

		// Creates a credentials record if the user has none yet, otherwise updates the existing
		// one.
		if (simpleCredentialsService.get(user.id()) == null) {
			// An existing user's card does not save the username, so it is read from the user.
			simpleCredentials.username(userService.get(user.id()).username());
			simpleCredentialsService.create(simpleCredentials);
		} else {
			simpleCredentialsService.update(simpleCredentials);
		}
	}

	protected void saveCustomFields(User user, List<FieldData> fieldData) {
		// Сохранение пользовательских полей
		TableFieldData pkValue = new TableFieldData(column("user", "id"), user.id());
		// Custom fields are bound to the user through the user id primary-key column.
		saveCustomFields(Collections.singletonList(pkValue), fieldData);
	}
}
