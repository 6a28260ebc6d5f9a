/*
 * Implements both conversion directions of PersistComponent by handing them to a converter that
 * the subclass supplies. Saving takes the field-side value K and returns the stored value T.
 * Loading does the reverse, so a subclass only has to pick the converter.
 */
package component.field.persist;

import component.field.dataconvert.DataConverter;

import ru.cg.webbpm.modules.webkit.beans.Behavior;

public abstract class AbstractPersistComponent<T, K> extends Behavior implements PersistComponent<T, K> {

	@Override
	public T convertValueForSave(K value) {
		return getDataConverter().convertValueForSave(value);
	}

	@Override
	public K convertValueForLoad(T value) {
		return getDataConverter().convertValueForLoad(value);
	}

	/**
	 * This is called on every save and every load conversion. A subclass that builds its converter
	 * here therefore gets a new one per call.
	 */
	abstract protected DataConverter<T, K> getDataConverter();
}
