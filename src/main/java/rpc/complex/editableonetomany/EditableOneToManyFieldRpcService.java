package rpc.complex.editableonetomany;

import component.complex.editableonetomany.EditableOneToManyField;

import java.util.Arrays;

import model.FieldData;
import model.complex.editableonetomany.EditableOneToManyFieldRow;
import model.complex.editableonetomany.EditableOneToManyFieldRows;
import model.complex.editableonetomany.EditableOneToManyMapping;
import model.grid.SortInfo;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.complex.editableonetomany.EditableOneToManyFieldService;

/**
 * backend rpc service for editable one to many field
 * <p>You must remove field {@link #service} and method's {@link #loadData}, {@link #formatRowData} if you don't use this field</p>
 * <p>Or set property {@link #service} in {@link #start} method if it extends form script</p>
 * <p>You can override method's {@link #loadData}, {@link #formatRowData} and add to the end:</p>
 * <pre>
 *    super.loadData()
 * </pre>
 * <p>as pattern if you need</p>
 *
 */

@RpcService
@SuppressWarnings("unused")
public class EditableOneToManyFieldRpcService extends Behavior {

    private EditableOneToManyFieldService service;

    /**
     * Takes the service held by the EditableOneToManyField script, so this RPC shares that field's
     * configuration; that script must exist when start runs.
     */
    @Override
    protected void start() {
        super.start();
        service = getScript(EditableOneToManyField.class).service;
    }

    /**
     * keyValue picks the parent record whose child rows are loaded; formId and sort order are
     * passed on unchanged.
     */
    @RpcCall
    public EditableOneToManyFieldRows loadData(Object keyValue, String formId, SortInfo[] sortInfos) {
        return service.loadData(keyValue, formId, sortInfos);
    }

    @RpcCall
    public EditableOneToManyMapping loadMapping(String formId) {
        return service.loadMapping(formId);
    }

    /**
     * The array is wrapped with Arrays.asList, a fixed-size view, so the service must not add or
     * remove items.
     */
    @RpcCall
    public EditableOneToManyFieldRow loadGridAdditionalData(final String formId, final FieldData[] dataList) {
        return service.loadGridAdditionalData(formId, Arrays.asList(dataList));
    }

    /**
     * Returns the service's formatted row.
     */
    @RpcCall
    public EditableOneToManyFieldRow formatRowData(final EditableOneToManyFieldRow rowData) {
        return service.formatRowData(rowData);
    }

}
