/*
 * A form service whose save, load and delete operations each throw UnsupportedOperationException,
 * so every call to them fails. The only state it adds is a non-null mode field set to
 * FormMode.SIMPLE and annotated as an RPC-shared property.
 */
package service.container;

import java.util.List;

import model.BpmnVariableForSave;
import model.FieldData;

import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.RpcSharedProperty;

@Deprecated
public class SimpleFormServiceImpl extends AbstractGraphFormService implements FormService {
    @NotNull
    @RpcSharedProperty
    public FormMode mode = FormMode.SIMPLE;

    @Override
    public Object saveData(String navigateTo, List<FieldData> fieldDataList, Boolean completeTask, List<BpmnVariableForSave> variables) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<FieldData> loadData() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object deleteData(String navigateTo, List<BpmnVariableForSave> variables) {
        throw new UnsupportedOperationException();
    }
}
