package component;

import java.util.List;

import model.FieldData;

import ru.cg.webbpm.modules.webkit.beans.Behavior;

/**
 * Components that persist a value of type T together with rendered form fields.
 */
public abstract class CustomSaveLoadComponent<T> extends Behavior {

    /**
     * @param table          - value to save
     * @param formFieldDatas - fields generated during render
     */
    public abstract void save(T table, List<FieldData> formFieldDatas);
}
