package model.column;

import property.grid.Formatter;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.webkit.annotations.Exclude;

/**
 * Информация об отображаемом на таблице столбце. Соответствует колонке таблицы или схемы.
 */
public abstract class DisplayColumn {
    public String prefix;

    public String postfix;

    public String emptyValue;

    @Exclude
    public Formatter formatter;

    /**
     * Получить текст, отображаемый в случае, если значение = null.
     *
     * @return текст, отображаемый в случае, если значение = null.
     */
    public String getEmptyValue() {
        // Null is mapped to an empty string, so callers can concatenate prefix, value and postfix
        // without null checks.
        return emptyValue != null ? emptyValue : "";
    }

    /**
     * Получить отображаемый итоговому значению префикс.
     *
     * @return отображаемый итоговому значению префикс.
     */
    public String getPrefix() {
        return prefix != null ? prefix : "";
    }

    /**
     * Получить отображаемый итоговому значению постфикс.
     *
     * @return отображаемый итоговому значению постфикс.
     */
    public String getPostfix() {
        return postfix != null ? postfix : "";
    }

    public Formatter getFormatter() {
        return formatter;
    }

    /**
     * Each subclass declares its own annotated field, so the graph source and scan mode differ per
     * column kind.
     */
    public abstract EntityColumn getEntityColumn();
}
