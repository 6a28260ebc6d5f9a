/* Stand-in for the platform's OrgUnitService: the tree of org units in the security store's tables. */
package ru.cg.webbpm.modules.security.api.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jooq.Condition;
import org.jooq.Field;
import org.jooq.impl.DSL;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.cg.webbpm.modules.database.api.dao.option.NonPageableLoadOptions;
import ru.cg.webbpm.modules.security.api.model.OrgUnit;
import ru.cg.webbpm.modules.security.impl.SecurityStore;

import static ru.cg.webbpm.modules.security.impl.SecurityStore.column;
import static ru.cg.webbpm.modules.security.impl.SecurityStore.field;
import static ru.cg.webbpm.modules.security.impl.SecurityStore.table;

@Service
public class OrgUnitService {

    @Autowired
    private SecurityStore store;

    public List<OrgUnit> get() {
        return store.selectOrgUnits().orderBy(field("orgUnit", "name")).fetch().map(SecurityStore::orgUnit);
    }

    /** Null when there is no such unit. */
    public OrgUnit get(String id) {
        return store.selectOrgUnits().where(field("orgUnit", "id").eq(id)).fetchOptional()
                .map(SecurityStore::orgUnit).orElse(null);
    }

    /** The units matching the filter, with the removed ones when includeRemoved. */
    public Collection<OrgUnit> get(OrgUnitFilter filter, boolean includeRemoved) {
        Condition removed = includeRemoved ? DSL.noCondition() : field("orgUnit", "removed").isFalse();
        return store.selectOrgUnits().where(filter.condition()).and(removed).orderBy(field("orgUnit", "name"))
                .fetch().map(SecurityStore::orgUnit);
    }

    /** The units matching the filter in the subtree of the parent (the parent included). */
    public Collection<OrgUnit> getInChildren(String parentId, OrgUnitFilter filter) {
        return store.selectOrgUnits().where(filter.condition())
                .and(field("orgUnit", "id").in(store.subtree(List.of(parentId))))
                .and(field("orgUnit", "removed").isFalse()).orderBy(field("orgUnit", "name"))
                .fetch().map(SecurityStore::orgUnit);
    }

    /** The units matching the options' filters, with every unit above them. */
    public List<OrgUnit> getWithParents(NonPageableLoadOptions options) {
        List<String> matching = store.load(store.selectOrgUnits(), DSL.noCondition(), options,
                field("orgUnit", "name")).getValues(field("orgUnit", "id"), String.class);
        return store.selectOrgUnits().where(field("orgUnit", "id").in(store.ancestry(matching)))
                .orderBy(field("orgUnit", "name")).fetch().map(SecurityStore::orgUnit);
    }

    /** The ids of every unit below the given ones. */
    public Collection<String> getChildIds(Collection<String> ids) {
        List<String> children = new ArrayList<>(store.subtree(ids));
        children.removeAll(ids);
        return children;
    }

    /** Returns the new unit's id. */
    public String insert(OrgUnit orgUnit) {
        return store.dsl().insertInto(table("sec_org_unit")).set(column("name"), orgUnit.name())
                .set(column("code"), orgUnit.code()).set(column("parent_id"), orgUnit.parentId())
                .returningResult(column("id")).fetchOne(0, String.class);
    }

    public void update(OrgUnit orgUnit) {
        store.dsl().update(table("sec_org_unit")).set(column("name"), orgUnit.name())
                .set(column("code"), orgUnit.code()).set(column("parent_id"), orgUnit.parentId())
                .where(column("id").eq(orgUnit.id())).execute();
    }

    public void delete(Collection<String> ids) {
        store.dsl().deleteFrom(table("sec_org_unit")).where(column("id").in(ids)).execute();
    }

    /** Units whose name or code contains the given text, ignoring case; joined by OR or else AND. */
    public static class OrgUnitFilter {

        private FilterOperation operation;
        private String name;
        private String code;

        public OrgUnitFilter operation(FilterOperation operation) {
            this.operation = operation;
            return this;
        }

        public OrgUnitFilter name(String name) {
            this.name = name;
            return this;
        }

        public OrgUnitFilter code(String code) {
            this.code = code;
            return this;
        }

        Condition condition() {
            List<Condition> conditions = new ArrayList<>();
            if (name != null) {
                conditions.add(text("name").containsIgnoreCase(name));
            }
            if (code != null) {
                conditions.add(text("code").containsIgnoreCase(code));
            }
            return operation == FilterOperation.OR ? DSL.or(conditions) : DSL.and(conditions);
        }

        private static Field<String> text(String column) {
            return DSL.field(DSL.name("orgUnit", column), String.class);
        }

        public enum FilterOperation {
            OR
        }
    }
}
