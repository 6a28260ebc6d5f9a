/*
 * Describes one database-backed event type: the label given to its events and the columns read for
 * id, start, end and titles. Only the start column is required. Without an end column, range
 * matching uses the start date alone, and without an id column events carry no id.
 */
package component.calendar.service.impl;

import component.calendar.rpc.EventCalendarRpcService;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class EventSource {

    public String eventType;

    @GraphSource(value = EventCalendarRpcService.class, scanMode = GraphSource.ScanMode.SELF)
    public EntityColumn eventIdColumn;

    @GraphSource(value = EventCalendarRpcService.class, scanMode = GraphSource.ScanMode.SELF)
    @TypedColumn(colTypes = {EntityColumnType.DATETIME})
    @NotNull
    public EntityColumn startDateColumn;

    @GraphSource(value = EventCalendarRpcService.class, scanMode = GraphSource.ScanMode.SELF)
    @TypedColumn(colTypes = {EntityColumnType.DATETIME})
    public EntityColumn endDateColumn;

    /**
     * Read in array order, and each column yields one title entry.
     */
    @GraphSource(value = EventCalendarRpcService.class, scanMode = GraphSource.ScanMode.SELF)
    public EntityColumn[] titleColumns;
}
