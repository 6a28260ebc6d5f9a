/*
 * Editor-configured description of a calendar operation: the operation type, how the event id is
 * obtained, and the event's name, description, author, start and end variables and members.
 * Visible predicates tie the fields together: with generateEventId false the id is read from
 * takeEventIdFrom, with it true the id goes to saveEventIdTo, and generateEventId itself is shown
 * only for CREATE. Name and description are hidden for CANCEL. Because generateEventId defaults to
 * false, the id source is takeEventIdFrom until that flag changes. Each field has a plain getter
 * and setter.
 */
package model.calendar;

import property.enums.OperationTypeCalendar;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.standard_annotations.editor.TextAreaEditor;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

/**
 * Класс описывающий событие по работе с календарем
 */
public class CalendarEvent {

    /**
     * Тип добавлени/обновления/удаления
     *
     */
    @NotNull
    public OperationTypeCalendar operationType;

    /**
     * Переменная способ взять ID события
     */
    @NotNull
    @Visible(predicate = "generateEventId == false")
    public BpmnVariable takeEventIdFrom;

    /**
     * Переменная куда сохранить ID события
     */
    @NotNull
    @Visible(predicate = "generateEventId == true")
    public BpmnVariable saveEventIdTo;

    /**
     * Флаг генерации ID события переменная может быть
     * Или генерируемая или переменная
     */
    @NotNull
    @Visible(predicate = "operationType!=null && operationType == OperationTypeCalendar.CREATE")
    public Boolean generateEventId = false;

    /**
     * Имя события
     *
     */
    @NotNull
    @Visible(predicate = "operationType!=null && operationType != OperationTypeCalendar.CANCEL")
    public String eventName;

    /**
     * Описание события
     */
    @TextAreaEditor
    @Visible(predicate = "operationType!=null && operationType != OperationTypeCalendar.CANCEL")
    public String eventDescription;

    /**
     * Автор события
     */
    @NotNull
    public String eventAuthor;

    /**
     * Время начала события
     */
    @NotNull
    public BpmnVariable dateTimeStart;

    /**
     * Время окончания события
     */
    @NotNull
    public BpmnVariable dateTimeEnd;

    /**
     * Участники события
     */
    public String[] membersEvent;

    /**
     * Shown for any non-null operation type except CANCEL, as is the description.
     */
    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public String getEventAuthor() {
        return eventAuthor;
    }

    public void setEventAuthor(String eventAuthor) {
        this.eventAuthor = eventAuthor;
    }

    /**
     * May be null; unlike most fields here, it carries no NotNull mark.
     */
    public String[] getMembersEvent() {
        return membersEvent;
    }

    public void setMembersEvent(String[] membersEvent) {
        this.membersEvent = membersEvent;
    }

    /**
     * Returns the BpmnVariable configured for the start time, not a date value.
     */
    public BpmnVariable getDateTimeStart() {
        return dateTimeStart;
    }

    public void setDateTimeStart(BpmnVariable dateTimeStart) {
        this.dateTimeStart = dateTimeStart;
    }

    public BpmnVariable getDateTimeEnd() {
        return dateTimeEnd;
    }

    public void setDateTimeEnd(BpmnVariable dateTimeEnd) {
        this.dateTimeEnd = dateTimeEnd;
    }

    /**
     * Marked NotNull; every Visible predicate that mentions it checks first that it is not null.
     */
    public OperationTypeCalendar getOperationType() {
        return operationType;
    }

    public void setOperationType(OperationTypeCalendar operationType) {
        this.operationType = operationType;
    }

    /**
     * Shown in the editor only when generateEventId is false; both id variables are marked NotNull
     * even though only one is shown at a time.
     */
    public BpmnVariable getTakeEventIdFrom() {
        return takeEventIdFrom;
    }

    public void setTakeEventIdFrom(BpmnVariable takeEventIdFrom) {
        this.takeEventIdFrom = takeEventIdFrom;
    }

    /**
     * Shown in the editor only when generateEventId is true.
     */
    public BpmnVariable getSaveEventIdTo() {
        return saveEventIdTo;
    }

    public void setSaveEventIdTo(BpmnVariable saveEventIdTo) {
        this.saveEventIdTo = saveEventIdTo;
    }

    /**
     * Boxed Boolean defaulting to false; setGenerateEventId(null) replaces that default with null.
     */
    public Boolean getGenerateEventId() {
        return generateEventId;
    }

    public void setGenerateEventId(Boolean generateEventId) {
        this.generateEventId = generateEventId;
    }
}
