/*
 * Search contract narrowed to results that are plain strings.
 */
package service.field;

public interface TextFieldService extends SearchService<String> {
}
