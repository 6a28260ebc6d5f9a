package utils;

import com.google.common.collect.Streams;

import component.CustomGraphSaveLoadComponent;
import component.CustomSaveLoadComponent;
import component.field.persist.AbstractGraphPersistComponent;
import component.field.persist.AbstractPersistComponent;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import model.FieldData;

import org.springframework.context.support.MessageSourceAccessor;

import rpc.container.FormRpcService;

import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;
import ru.cg.webbpm.modules.core.runtime.api.MessageBundleUtils;
import ru.cg.webbpm.modules.database.api.bean.TableFieldData;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

/**
 * Вспомогательный класс для реализации функциональности форм.
 */
public final class FormUtils {

    private static final MessageSourceAccessor MESSAGE_SOURCE = MessageBundleUtils.createAccessor("messages/form_messages");

    private FormUtils() {
    }

    /**
     * Возвращает компоненты формы заданного типа, исключая компоненты вложенных форм.
     * @param formRootScript корневой скрипт соответствующей формы
     * @param clazz тип поля на форме
     * @return компоненты формы заданного типа
     */
    public static <T> Collection<T> getFormComponents(Behavior formRootScript, Class<T> clazz) {
        // Components under any nested form are subtracted, so only the form's own fields remain.
        // The collection returned by getScriptsInChildren is modified in place.
        Collection<T> formComponents = formRootScript.getScriptsInChildren(clazz);
        formRootScript.getScriptsInChildren(FormRpcService.class)
                .forEach(form -> formComponents.removeAll(form.getScriptsInChildren(clazz)));
        return formComponents;
    }

    /**
     * Возвращает полученные с формы значения полей, которые можно сохранить.
     * @param formRootScript корневой скрипт соответствующей формы
     * @param fieldData поля и данные с формы
     * @return поля и данные с формы, которые можно сохранить
     */
    public static List<FieldData> filterSavableComponents(Behavior formRootScript, List<FieldData> fieldData) {
        // Both kinds of savable components are collected. An object carrying both kinds is one
        // savable object id, so the first component is kept for it.
        Collection<Behavior> persistComponents = Streams.concat(
                getFormComponents(formRootScript, AbstractPersistComponent.class).stream(),
                getFormComponents(formRootScript, CustomSaveLoadComponent.class).stream())
                .collect(Collectors.toList());

        Map<String, Behavior> idToComponentMapping = persistComponents.stream()
                .collect(Collectors.toMap(Behavior::getObjectId, Function.identity(), (first, second) -> first));

        // Entries whose GUID matches no savable component are dropped, and the input order is
        // kept.
        return fieldData.stream().filter(fieldValue ->
                idToComponentMapping.containsKey(fieldValue.getComponentGuid())).collect(Collectors.toList());
    }

    /**
     * Возвращает id компонентов формы, значения которых можно загрузить, без учета вложенных форм.
     * @param formRootScript корневой скрипт соответствующей формы
     * @return id компонентов, значения которых можно загрузить
     */
    public static List<String> getLoadableComponentIds(Behavior formRootScript) {
        // Ids of AbstractPersistComponent come first, then those of CustomSaveLoadComponent.
        return Streams.concat(
                getFormComponents(formRootScript, AbstractPersistComponent.class).stream(),
                getFormComponents(formRootScript, CustomSaveLoadComponent.class).stream())
                .map(Behavior::getObjectId)
                .collect(Collectors.toList());
    }

    /**
     * Возвращает полученные с формы сочетания колонок и значений, без учета вложенных форм.
     * @param formRootScript корневой скрипт соответствующей формы
     * @param fieldData поля и данные с формы
     * @return карта сочетаний колонок и значений
     */
    public static Map<EntityColumn, Object> mapFormValuesToColumns(Behavior formRootScript, List<FieldData> fieldData) {
        Collection<AbstractGraphPersistComponent> persistComponents = getFormComponents(formRootScript, AbstractGraphPersistComponent.class);
        // Must run before the toMap below, which would throw a bare NullPointerException on a null
        // column instead of the localized message.
        assertNullColumns(persistComponents);

        // Components that also carry CustomSaveLoadComponent are left out of the column mapping.
        Map<String, EntityColumn> columnsUsedByComponents = persistComponents.stream()
                .filter(persistComponent -> persistComponent.getScript(CustomSaveLoadComponent.class) == null)
                .collect(Collectors.toMap(Behavior::getObjectId, AbstractGraphPersistComponent::getEntityColumn));

        return fillFormFieldValueMap(formRootScript, fieldData, columnsUsedByComponents);
    }

    private static Map<EntityColumn, Object> fillFormFieldValueMap(Behavior formRootScript,
                                                                   List<FieldData> fieldData,
                                                                   Map<String, EntityColumn> mapping) {
        Map<EntityColumn, Object> formFieldsValueMap = new HashMap<>();
        fieldData.forEach(fieldValue -> {
            EntityColumn column = mapping.get(fieldValue.getComponentGuid());
            if (column != null) {
                // Without a persist component on that object, the raw value is stored without
                // conversion.
                AbstractPersistComponent<?, Object> persistComponent =
                        formRootScript.getScriptInObject(fieldValue.getComponentGuid(), AbstractPersistComponent.class);
                try {
                    Object value = persistComponent != null
                            ? persistComponent.convertValueForSave(fieldValue.getValue())
                            : fieldValue.getValue(); // Разработчик сам отвечает за целостность данных

                    // Several fields may share a column only if their values are equal. Otherwise
                    // the error lists every component id mapped to that column.
                    if (formFieldsValueMap.containsKey(column) && !Objects.equals(formFieldsValueMap.get(column), value)) {
                        String objectIdsWithSameColumnAndDifferentValues = mapping.entrySet().stream()
                                .filter(entry -> Objects.equals(entry.getValue(), column))
                                .map(Map.Entry::getKey)
                                .collect(Collectors.joining(","));

                        throw new LocalizedException("form_field.entity_column_different_values",
                                MESSAGE_SOURCE, new Object[]{column.toString(), objectIdsWithSameColumnAndDifferentValues});
                    }
                    formFieldsValueMap.put(column, value);
                } catch (LocalizedException e) {
                    throw e;
                } catch (Exception e) {
                    // Any other failure, such as a conversion error, is wrapped with the field's
                    // id.
                    throw new RuntimeException(String.format("Cannot map form field with ID: %s",
                            (persistComponent != null) ? persistComponent.getObjectId() : fieldValue.getComponentGuid()), e);
                }
            }
        });

        return formFieldsValueMap;
    }

    /**
     * Выбрасывает исключение, если у полей без {@link CustomSaveLoadComponent} не задан {@link EntityColumn}.
     * @param persistComponents поля формы
     */
    public static void assertNullColumns(Collection<AbstractGraphPersistComponent> persistComponents) {
        List<String> objectIdsWithNullColumns = persistComponents.stream()
                .filter(controlWithValue -> controlWithValue.getScript(CustomSaveLoadComponent.class) == null)
                .filter(componentWithColumn -> componentWithColumn.getEntityColumn() == null)
                .map(Behavior::getObjectId)
                .collect(Collectors.toList());

        if (objectIdsWithNullColumns.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String objectId : objectIdsWithNullColumns) {
                stringBuilder.append(objectId).append(", ");
            }
            // Removes the trailing ", ". For example, ids a and b give "a, b".
            stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());

            throw new LocalizedException("form_field.entity_column_not_set",
                    MESSAGE_SOURCE, new Object[]{stringBuilder.toString()});
        }
    }

    /**
     * Возвращает соответствие колонок и id связанных с ними полей формы.
     * @param formRootScript корневой скрипт соответствующей формы
     * @return карта колонок и id полей
     */
    public static Map<EntityColumn, List<String>> getEntityColumnToFieldGuidsMap(Behavior formRootScript) {
        Map<EntityColumn, List<String>> formFieldMap = new HashMap<>();

        // Fields sharing a column are grouped under one key in discovery order. A null column is
        // also a valid HashMap key.
        getFormComponents(formRootScript, AbstractGraphPersistComponent.class).forEach(persistComponent -> {
            List<String> fieldGuids = formFieldMap.computeIfAbsent(persistComponent.getEntityColumn(),
                    k -> new LinkedList<>());
            fieldGuids.add(persistComponent.getObjectId());
        });

        // Custom components are keyed by their load column and appended after the persist
        // components.
        getFormComponents(formRootScript, CustomGraphSaveLoadComponent.class).forEach(savable -> {
            List<String> fieldGuids = formFieldMap.computeIfAbsent(savable.getLoadColumn(),
                    k -> new LinkedList<>());
            fieldGuids.add(savable.getObjectId());
        });

        return formFieldMap;
    }

    /**
     * Возвращает значение {@link EntityColumn} с формы
     * @param dataList список значений полей с формы
     * @param entityColumn {@link EntityColumn}
     * @return значение {@link EntityColumn} с формы
     */
    public static Object getValueByEntityColumn(List<TableFieldData> dataList, EntityColumn entityColumn) {
        // First match by equals. A matching entry returns its data even when that is null; only a
        // missing entry ends in this exception.
        return dataList.stream().filter(tableFieldData ->
                tableFieldData.getField().equals(entityColumn))
                .findFirst()
                .orElseThrow(() -> new RuntimeException("Failed to find field value by entityColumn " + entityColumn))
                .getData();
    }

    /**
     * Возвращает значение поля по objectId поля
     * @param dataList список значений полей с формы
     * @param objectId objectId поля
     * @return значение поля
     */
    public static Object getValueByObjectId(List<FieldData> dataList, String objectId) {
        // First match wins. An entry with a null component GUID throws NullPointerException, while
        // a null value is returned as is.
        Optional<FieldData> dataOptional = dataList.stream()
                .filter(fieldData -> fieldData.getComponentGuid().equals(objectId))
                .findFirst();
        if (!dataOptional.isPresent()) {
            throw new RuntimeException("Failed to find field with objectId " + objectId);
        }
        return dataOptional.get().getValue();
    }
}
