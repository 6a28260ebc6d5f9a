/* Stand-in for the platform's SimpleCredentialsService: form-login credentials in the security store's
   tables, the password kept as encoded by the caller. */
package ru.cg.webbpm.modules.security.api.service;

import java.sql.Timestamp;

import org.jooq.Condition;
import org.jooq.Field;
import org.jooq.impl.DSL;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.cg.webbpm.modules.security.api.model.SimpleCredentials;
import ru.cg.webbpm.modules.security.impl.SecurityStore;

import static ru.cg.webbpm.modules.security.impl.SecurityStore.column;
import static ru.cg.webbpm.modules.security.impl.SecurityStore.table;

@Service
public class SimpleCredentialsService {

    @Autowired
    private SecurityStore store;

    /** Null when the user has none. */
    public SimpleCredentials get(String userAccountId) {
        return find(column("user_account_id").eq(userAccountId));
    }

    /** Null when the user has none. */
    public SimpleCredentials getByUsername(String username) {
        return find(column("username").eq(username));
    }

    /** The encoded password; null when the user has none. */
    public String getPassword(String username) {
        SimpleCredentials credentials = getByUsername(username);
        return credentials == null ? null : credentials.password();
    }

    public void create(SimpleCredentials credentials) {
        store.dsl().insertInto(table("sec_credentials"))
                .set(column("user_account_id"), credentials.userAccountId())
                .set(column("username"), credentials.username())
                .set(column("password"), credentials.password())
                .set(column("password_expires"), credentials.passwordExpires())
                .set(column("password_updated"), credentials.passwordUpdated()).execute();
    }

    /**
     * A null username or password keeps the stored one (an edited user card carries no username); a new
     * password without passwordUpdated is dated now.
     */
    public void update(SimpleCredentials credentials) {
        boolean newPassword = credentials.password() != null;
        Timestamp updated = credentials.passwordUpdated() != null ? credentials.passwordUpdated()
                : new Timestamp(System.currentTimeMillis());
        Field<String> username = DSL.field(DSL.name("username"), String.class);
        Field<String> password = DSL.field(DSL.name("password"), String.class);
        Field<Timestamp> passwordUpdated = DSL.field(DSL.name("password_updated"), Timestamp.class);
        store.dsl().update(table("sec_credentials"))
                .set(username, DSL.coalesce(DSL.val(credentials.username()), username))
                .set(column("password_expires"), credentials.passwordExpires())
                .set(password, newPassword ? DSL.val(credentials.password()) : password)
                .set(passwordUpdated, newPassword ? DSL.val(updated) : passwordUpdated)
                .where(column("user_account_id").eq(credentials.userAccountId())).execute();
    }

    private SimpleCredentials find(Condition condition) {
        return store.dsl().selectFrom(table("sec_credentials")).where(condition).fetchOptional()
                .map(r -> new SimpleCredentials().userAccountId(r.get("user_account_id", String.class))
                        .username(r.get("username", String.class)).password(r.get("password", String.class))
                        .passwordExpires(r.get("password_expires", Timestamp.class))
                        .passwordUpdated(r.get("password_updated", Timestamp.class)))
                .orElse(null);
    }
}
