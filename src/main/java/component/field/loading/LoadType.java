/*
 * Selects where a field's value comes from: an entity column or a service.
 */
package component.field.loading;

public enum LoadType {

    BY_COLUMN, BY_SERVICE;

}
