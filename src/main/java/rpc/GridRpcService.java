/*
 * Serves grid rows and exports over RPC by delegating to GridService. Both row-loading calls pass
 * the result through checkRows before returning it, so a page whose rows lack a ROW_UID value or
 * repeat one fails with a localized message from the messages/Grid bundle instead of reaching the
 * client. exportData is delegated without that check.
 */
package rpc;

import component.grid.utils.GridColumnIdUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import model.FileModel;
import model.Filter;
import model.filter.FilterableReference;
import model.grid.GridDataExportFormat;
import model.grid.GridRows;
import model.grid.SortInfo;

import org.springframework.context.support.MessageSourceAccessor;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;
import ru.cg.webbpm.modules.core.runtime.api.MessageBundleUtils;
import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.GridService;

@RpcService
public class GridRpcService extends Behavior implements FilterableReference, GridGraphSource {
	private static final MessageSourceAccessor MESSAGE_SOURCE = MessageBundleUtils.createAccessor("messages/Grid");

	public GridService gridService;

	@RpcCall
	public GridRows loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
		GridRows gridRows = gridService.loadData(offset, limit, filters, sortInfos);
		checkRows(gridRows);
		return gridRows;
	}

	@RpcCall
	public GridRows loadDataWithRowCount(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
		GridRows gridRows = gridService.loadDataWithRowCount(offset, limit, filters, sortInfos);
		checkRows(gridRows);
		return gridRows;
	}

	/**
	 * Counts the ROW_UID value of each row and throws if any id occurs more than once; uids [5, 7,
	 * 5] group to {5=2, 7=1} and report 5. Ids are compared with equals, so 5 and "5" stay
	 * distinct, and with several duplicates any one of them may be named. An empty rows array
	 * passes.
	 */
	private void checkRows(GridRows gridRows) {
		Optional<Map.Entry<Object, Long>> duplicateIdsOptional = Arrays.stream(gridRows.getRows())
				.map(gridRow -> {
					Object uid = gridRow.get(GridColumnIdUtils.ROW_UID);
					// A row without a uid throws at once, before any duplicate counting finishes.
					if(uid == null) {
						throw new LocalizedException("not.specified.pk", MESSAGE_SOURCE, new Object[0]);
					}
					return uid;
				})
				.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()))
				.entrySet()
				.stream()
				.filter(entry -> entry.getValue() > 1)
				.findAny();

		if(duplicateIdsOptional.isPresent()) {
			throw new LocalizedException("duplicate.ids", MESSAGE_SOURCE,
					new Object[]{duplicateIdsOptional.get().getKey()});
		}
	}

	@RpcCall
	public FileModel exportData(String[] columnIdsToExport, GridDataExportFormat exportFormat, Filter[] filters,
			SortInfo[] sortInfo) {
		return gridService.exportData(columnIdsToExport, exportFormat, filters, sortInfo);
	}

}
