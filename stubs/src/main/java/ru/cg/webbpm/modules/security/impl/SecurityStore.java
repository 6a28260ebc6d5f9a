/* Stand-in for the platform's security store: creates its PostgreSQL tables (security/schema.sql) at start,
   gives the PasswordEncoder bean, maps rows to the models and runs the services' loads with the filters,
   sort and paging of LoadOptions through the database stand-in's ConditionBuilder. Tables are aliased by
   the entity names of filter and sort columns ("user", "orgUnit" or "org_unit", "group", "role",
   "authority", "accessLevel", "link"); a column name is its SQL name in camel case. */
package ru.cg.webbpm.modules.security.impl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.jooq.Condition;
import org.jooq.DSLContext;
import org.jooq.Field;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.ResultQuery;
import org.jooq.SelectJoinStep;
import org.jooq.SelectLimitStep;
import org.jooq.SortField;
import org.jooq.Table;
import org.jooq.impl.DSL;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.api.dao.option.NonPageableLoadOptions;
import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.api.entity_graph.ConditionBuilder;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilterGroup;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;
import ru.cg.webbpm.modules.security.api.model.AccessLevel;
import ru.cg.webbpm.modules.security.api.model.Group;
import ru.cg.webbpm.modules.security.api.model.OrgUnit;
import ru.cg.webbpm.modules.security.api.model.Role;
import ru.cg.webbpm.modules.security.api.model.User;

@Component
public class SecurityStore {

    private static final List<Field<?>> USER = fields("user", "id", "username", "last_name", "first_name",
            "middle_name", "email", "phone", "created", "updated", "locked", "email_confirmed");
    private static final List<Field<?>> ORG_UNIT = fields("orgUnit", "id", "name", "code", "parent_id", "removed");
    private static final List<Field<?>> GROUP = fields("group", "id", "name", "created", "updated");
    private static final List<Field<?>> ACCESS_LEVEL = fields("accessLevel", "id", "level", "description");
    private static final List<Field<?>> ROLE = fields("role", "id", "name", "created", "updated");

    private final DataSource dataSource;
    private final DSLContext dsl;

    @Autowired
    public SecurityStore(DataSource dataSource, DslProvider dslProvider) {
        this.dataSource = dataSource;
        this.dsl = dslProvider.getDslContext(null);
    }

    @PostConstruct
    public void createSchema() {
        new ResourceDatabasePopulator(new ClassPathResource("security/schema.sql")).execute(dataSource);
    }

    @Bean
    public static PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    public DSLContext dsl() {
        return dsl;
    }

    /** A table of the store, for inserts, updates and deletes (with column(name)). */
    public static Table<Record> table(String name) {
        return DSL.table(DSL.name(name));
    }

    public static Field<Object> column(String name) {
        return DSL.field(DSL.name(name));
    }

    public static Table<Record> table(String name, String alias) {
        return DSL.table(DSL.name(name)).as(alias);
    }

    public static Field<Object> field(String alias, String column) {
        return DSL.field(DSL.name(alias, column));
    }

    /** The SQL field of a filter or sort column. */
    public static Field<Object> field(EntityColumn column) {
        String alias = "org_unit".equals(column.getEntity()) ? "orgUnit" : column.getEntity();
        return field(alias, column.getName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase());
    }

    public SelectJoinStep<Record> selectUsers() {
        return dsl.select(concat(USER, ORG_UNIT)).from(table("sec_user", "user"))
                .join(table("sec_org_unit", "orgUnit")).on(field("orgUnit", "id").eq(field("user", "org_unit_id")));
    }

    public SelectJoinStep<Record> selectOrgUnits() {
        return dsl.select(ORG_UNIT).from(table("sec_org_unit", "orgUnit"));
    }

    /** Groups with their access level, and the extra fields (e.g. of a joined link). */
    public SelectJoinStep<Record> selectGroups(Field<?>... extra) {
        return dsl.select(concat(GROUP, ACCESS_LEVEL, Arrays.asList(extra))).from(table("sec_group", "group"))
                .leftJoin(table("sec_access_level", "accessLevel"))
                .on(field("accessLevel", "id").eq(field("group", "access_level_id")));
    }

    public SelectJoinStep<Record> selectRoles(Field<?>... extra) {
        return dsl.select(concat(ROLE, Arrays.asList(extra))).from(table("sec_role", "role"));
    }

    public SelectJoinStep<Record> selectAccessLevels() {
        return dsl.select(ACCESS_LEVEL).from(table("sec_access_level", "accessLevel"));
    }

    /**
     * The select restricted by the condition and the options' filters, ordered by the options' sort
     * fields and then by order, and paged by the offset and limit of LoadOptions. A filter on the column
     * id_for_recursive of an org unit matches that unit and every unit below it.
     */
    public Result<Record> load(SelectJoinStep<Record> select, Condition condition, NonPageableLoadOptions options,
            Field<?> order) {
        Condition filters = new ConditionBuilder(SecurityStore::field).build(resolve(options.getEntityFilterGroup()));
        List<SortField<?>> sort = new ArrayList<>();
        options.getSortFields().forEach((column, direction) ->
                sort.add(direction == SortOrder.DESC ? field(column).desc() : field(column).asc()));
        sort.add(order.asc());
        SelectLimitStep<Record> ordered = select.where(condition).and(filters).orderBy(sort);
        ResultQuery<Record> query = ordered;
        if (options instanceof LoadOptions) {
            Integer offset = ((LoadOptions) options).getOffset();
            Integer limit = ((LoadOptions) options).getLimit();
            if (limit != null) {
                query = ordered.limit(offset == null ? 0 : offset, limit);
            }
            else if (offset != null) {
                query = ordered.offset(offset);
            }
        }
        return query.fetch();
    }

    private EntityFilterGroup resolve(EntityFilterGroup group) {
        if (group == null) {
            return null;
        }
        EntityFilterGroup resolved = new EntityFilterGroup(null, group.getOperator());
        for (EntityFilter filter : group.getEntityFilters()) {
            EntityColumn column = filter.getEntityColumn();
            resolved.addEntityFilter(!"id_for_recursive".equals(column.getName()) ? filter
                    : new EntityFilter(subtree(List.of(String.valueOf(filter.getValue()))), FilterOperation.IN,
                            new EntityColumn(column.getEntity(), "id")));
        }
        group.getEntityFilterGroups().forEach(nested -> resolved.addEntityFilterGroup(resolve(nested)));
        return resolved;
    }

    /** The ids of the given org units and of every unit below them. */
    public List<String> subtree(Collection<String> ids) {
        return dsl.resultQuery("with recursive t(id) as (select id from sec_org_unit where id = any(?)"
                + " union select u.id from sec_org_unit u join t on u.parent_id = t.id) select id from t",
                (Object) ids.toArray(new String[0])).fetch(0, String.class);
    }

    /** The ids of the given org units and of every unit above them. */
    public List<String> ancestry(Collection<String> ids) {
        return dsl.resultQuery("with recursive t(id, parent_id) as (select id, parent_id from sec_org_unit"
                + " where id = any(?) union select u.id, u.parent_id from sec_org_unit u join t on u.id = t.parent_id)"
                + " select id from t", (Object) ids.toArray(new String[0])).fetch(0, String.class);
    }

    public static User user(Record r) {
        return new User().id(get(r, "user", "id", String.class)).username(get(r, "user", "username", String.class))
                .lastName(get(r, "user", "last_name", String.class))
                .firstName(get(r, "user", "first_name", String.class))
                .middleName(get(r, "user", "middle_name", String.class))
                .email(get(r, "user", "email", String.class)).phone(get(r, "user", "phone", String.class))
                .created(get(r, "user", "created", Timestamp.class))
                .updated(get(r, "user", "updated", Timestamp.class))
                .locked(get(r, "user", "locked", Boolean.class))
                .emailConfirmed(get(r, "user", "email_confirmed", Boolean.class))
                .orgUnit(orgUnit(r));
    }

    public static OrgUnit orgUnit(Record r) {
        return new OrgUnit().id(get(r, "orgUnit", "id", String.class)).name(get(r, "orgUnit", "name", String.class))
                .code(get(r, "orgUnit", "code", String.class))
                .parentId(get(r, "orgUnit", "parent_id", String.class))
                .removed(get(r, "orgUnit", "removed", Boolean.class));
    }

    public static Group group(Record r) {
        String accessLevelId = get(r, "accessLevel", "id", String.class);
        return new Group().id(get(r, "group", "id", String.class)).name(get(r, "group", "name", String.class))
                .created(get(r, "group", "created", Timestamp.class))
                .updated(get(r, "group", "updated", Timestamp.class))
                .accessLevel(accessLevelId == null ? null : accessLevel(r));
    }

    public static AccessLevel accessLevel(Record r) {
        return new AccessLevel(get(r, "accessLevel", "id", String.class),
                get(r, "accessLevel", "level", Integer.class), get(r, "accessLevel", "description", String.class));
    }

    public static Role role(Record r) {
        return new Role().id(get(r, "role", "id", String.class)).name(get(r, "role", "name", String.class))
                .created(get(r, "role", "created", Timestamp.class))
                .updated(get(r, "role", "updated", Timestamp.class));
    }

    public static <T> T get(Record r, String alias, String column, Class<T> type) {
        return r.get(field(alias, column), type);
    }

    private static List<Field<?>> fields(String alias, String... columns) {
        return Arrays.stream(columns).map(column -> field(alias, column)).collect(Collectors.toList());
    }

    @SafeVarargs
    private static List<Field<?>> concat(List<Field<?>>... lists) {
        List<Field<?>> all = new ArrayList<>();
        for (List<Field<?>> list : lists) {
            all.addAll(list);
        }
        return all;
    }
}
