/*
 * Saves the rows linked through a link field. On save, it finds this component's entry among the
 * submitted field data, converts each linked primary key and passes the list to the link field
 * service. That service is taken from the LinkFieldRpcService script during start. Loading is
 * keyed by the main entity's primary key column.
 */
package ru.cg.webbpm.user_management;

import component.CustomGraphSaveLoadComponent;
import component.field.dataconvert.DataConverter;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import model.FieldData;

import rpc.field.LinkFieldRpcService;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.field.LinkFieldService;

public class LinkFieldStaticColumnSaveLoadScript extends CustomGraphSaveLoadComponent<Object> {

    @NotNull
    public String mainEntity;
    @NotNull
    public String mainPkColumn;

    @NotNull
    public DataConverter linkedPkDataConverter;

    private LinkFieldService<Object> linkFieldService;

    @Override
    public EntityColumn getLoadColumn() {
        return UserManagementUtils.column(mainEntity, mainPkColumn);
    }

    @Override
    protected void start() {
        super.start();
        // Runs after the base start. save calls this service whenever this component has an entry,
        // so the service must be set before any save.
        linkFieldService = getScript(LinkFieldRpcService.class).linkFieldService;
    }

    @Override
    public void save(Object id, List<FieldData> dataList) {
        var currentComponentId = getObjectId();
        var linkedTableIdsOptional = dataList.stream()
                .filter(fieldData -> fieldData.getComponentGuid().equals(currentComponentId))
                .findFirst();
        // If the submitted data has no entry for this component, the service is not called at all.
        if (linkedTableIdsOptional.isPresent()) {
            List<Object> linkedTableIds = (List) linkedTableIdsOptional.get().getValue();
            // A null value becomes an empty list, so saveRows is still called, with no ids.
            if (linkedTableIds == null) {
                linkedTableIds = Collections.emptyList();
            }
            // Each id passes through linkedPkDataConverter, and the order is kept. For example,
            // two submitted values yield two converted ids in the same order.
            linkedTableIds = linkedTableIds.stream()
                    .map(linkedPkDataConverter::convertValueForSave)
                    .collect(Collectors.toList());
            linkFieldService.saveRows(id, linkedTableIds);
        }
    }
}
