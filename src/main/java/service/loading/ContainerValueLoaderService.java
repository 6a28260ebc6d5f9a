/*
 * Contract for filling fields by guid from event parameters.
 */
package service.loading;

import java.util.List;

import model.FieldData;

public interface ContainerValueLoaderService {
	List<FieldData> loadOnEventData(Object[] params, List<String> guids);

}
