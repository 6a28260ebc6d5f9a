/*
 * Base behavior for loading a field value when an event fires. Subclasses supply the value column
 * and a DataConverter, load conversion is delegated to that converter, and save conversion always
 * throws.
 */
package component.field.loading;

import component.field.Converter;
import component.field.dataconvert.DataConverter;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

public abstract class FieldValueByContainer<T, K> extends Behavior implements Converter<T, K> {

    public LoadType loadType;

    public abstract EntityColumn getValueColumn();

    @Override
    public K convertValueForLoad(T value) {
        // getDataConverter is called each time, so a subclass that builds its converter per call
        // creates one for every value converted.
        return getDataConverter().convertValueForLoad(value);
    }

    protected abstract DataConverter<T, K> getDataConverter();

    @Override
    public T convertValueForSave(K value) {
        throw new UnsupportedOperationException("Conversion for saving is not supported in event context");
    }

}
