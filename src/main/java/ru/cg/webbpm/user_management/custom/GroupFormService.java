/*
 * Form service for groups. Loading fetches the group by id and writes its id, name, timestamps and
 * access level id into whichever form fields are bound to those columns. Saving creates the group
 * when no id is given and updates it otherwise. It then lets the form's custom save components
 * store their data against the group id, all within one transaction.
 */
package ru.cg.webbpm.user_management.custom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import model.FieldData;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.transaction.annotation.Transactional;

import ru.cg.webbpm.modules.database.api.bean.TableFieldData;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.security.api.model.Group;
import ru.cg.webbpm.modules.security.api.service.AccessLevelService;
import ru.cg.webbpm.modules.security.api.service.GroupService;
import ru.cg.webbpm.user_management.RestFormBaseService;

public class GroupFormService extends RestFormBaseService {

    @Autowired
    private GroupService groupService;
    @Autowired
    private AccessLevelService accessLevelService;

    @Secured("USER_MANAGEMENT.GROUP.READ")
    @Override
    public List<FieldData> loadData(Object id) {
        return super.loadData(id);
    }

    @Override
    protected List<FieldData> load(String id, Map<EntityColumn, List<String>> formFieldMap) {
        var group = groupService.get(id);
        var results = new ArrayList<FieldData>();
        addResult(column("group", "id"), group.id(), results, formFieldMap);
        addResult(column("group", "name"), group.name(), results, formFieldMap);
        addResult(column("group", "created"), group.created(), results, formFieldMap);
        addResult(column("group", "updated"), group.updated(), results, formFieldMap);
        // The form holds the access level by id. A group without one yields a null value for that
        // column.
        addResult(column("group", "access_level"), group.accessLevel() == null ? null : group.accessLevel().id(), results, formFieldMap);
        return results;
    }

    @Secured("USER_MANAGEMENT.GROUP.WRITE")
    @Transactional
    @Override
    public Object saveData(Object id, List<FieldData> fieldData) throws Exception {
        // Only name and access level are read from the submitted fields. The id comes from the
        // argument, and the timestamps are not sent.
        var valuesForSave = getValuesForSave(fieldData);

        var groupId = (String) id;
        var groupName = (String) valuesForSave.get(column("group", "name"));
        var accessLevelId = (String) valuesForSave.get(column("group", "access_level"));

        // The access level is looked up before the create/update branch, so both paths carry the
        // same full object.
        var accessLevel = accessLevelService.get(accessLevelId);

        // A null id means a new group. create returns the new id, which replaces the null so that
        // the key and the return value below use it.
        if (groupId == null) {
            groupId = groupService.create(new Group().name(groupName).accessLevel(accessLevel));
        } else {
            groupService.update(new Group().id(groupId).name(groupName).accessLevel(accessLevel));
        }

        var pkValue = new TableFieldData(column("group", "id"), groupId);
        // Runs after the group row exists, so custom components get a real group id. Under
        // @Transactional, a runtime exception thrown here also rolls back the group save.
        saveCustomFields(Collections.singletonList(pkValue), fieldData);
        return groupId;
    }

}
