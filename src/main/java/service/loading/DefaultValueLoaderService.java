/*
 * Contract for loading default values for fields identified by guids.
 */
package service.loading;

import java.util.List;

import model.FieldData;

public interface DefaultValueLoaderService {

	List<FieldData> loadFieldDefaultValues(List<String> guids);
}
