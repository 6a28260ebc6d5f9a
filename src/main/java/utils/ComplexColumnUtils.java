package utils;

import custom.grid.formatter.DateFormatter;
import custom.grid.formatter.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.web.util.HtmlUtils;

import property.grid.Formatter;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

/**
 * Вспомогательный класс для работы с шаблоном сложной колонки
 */
public final class ComplexColumnUtils {
    /**
     * Шаблон для complexColumnTemplate
     */
    private static final String COMPLEX_COLUMN_REGEXP = "@\\{[\\s\\da-zA-Zа-яА-ЯёЁ_.|()]+}";

    /**
     * Форматированный формат даты - время
     */
    private static final String DATETIME_FORMATTER = "datetime";

    /**
     * Форматированный формат даты
     */
    private static final String DATE_FORMATTER = "date";

    private ComplexColumnUtils() {
    }

    /**
     * Метод возвращает строку в формате complexColumnValue из шаблона complexColumnTemplate
     *
     * @param complexColumnTemplate Шаблон сложной колонки
     * @param columnToDataMap       Мапа, соответствующая mapping из шаблона - Map(EntityColumn, Value)
     * @return Строка в формате complexColumnValue
     */
    public static String getEvaluatedColumnValue(String complexColumnTemplate, Map<EntityColumn, Object> columnToDataMap) {
        StringBuilder stringResult = new StringBuilder();

        // Text outside placeholders is copied as is, and each placeholder is replaced by its
        // column value.
        Pattern p = Pattern.compile(COMPLEX_COLUMN_REGEXP);
        Matcher m = p.matcher(complexColumnTemplate);

        while (m.find()) {
            EntityColumn entityColumn = getEntityColumn(m.group());
            Formatter<?, ?> formatter = getFormatter(m.group());

            // A column with no entry in the map is looked up as null.
            Object formattedValue = GridUtils.getFormattedValue(columnToDataMap.get(entityColumn), formatter);
            // Values are HTML-escaped, while the template text itself is not. A null formatted
            // value becomes an empty string.
            String replacement = formattedValue != null ? HtmlUtils.htmlEscape(formattedValue.toString()) : "";
            // quoteReplacement keeps '$' and '\' in values literal instead of treating them as
            // group references.
            m.appendReplacement(stringResult, Matcher.quoteReplacement(replacement));
        }
        // Copies the text after the last placeholder.
        m.appendTail(stringResult);

        return stringResult.toString();
    }

    /**
     * Метод возвращает список сущностей по шаблону сложной колонки.
     *
     * @param complexColumnTemplate Шаблон сложной колонки.
     */
    public static List<EntityColumn> getEntityColumns(String complexColumnTemplate) {
        // Null or empty template gives an empty list. Otherwise columns follow template order,
        // duplicates included.
        if (complexColumnTemplate == null || complexColumnTemplate.isEmpty()) {
            return Collections.emptyList();
        }
        Pattern p = Pattern.compile(COMPLEX_COLUMN_REGEXP);
        Matcher m = p.matcher(complexColumnTemplate);

        List<EntityColumn> entityColumns = new ArrayList<>();
        while (m.find()) {
            EntityColumn entityColumn = getEntityColumn(m.group());
            entityColumns.add(entityColumn);
        }

        return entityColumns;
    }

    /**
     * Метод по входной строке возвращает сущность
     *
     * @param matcherGroup группа, полученная из matcher
     * @return возвращает полученную по шаблону сущность
     */
    private static EntityColumn getEntityColumn(String matcherGroup) {
        String[] tokens = getTokens(matcherGroup);

        // The first token must be "entity.column". "a.b.c" yields entity "a" and column "b", and a
        // token without a dot throws ArrayIndexOutOfBoundsException.
        String entity = tokens[0].trim().split("\\.")[0];
        String column = tokens[0].trim().split("\\.")[1];

        return new EntityColumn(entity, column);

    }

    /**
     * Метод возвращает формат для отображения колонки
     *
     * @param matcherGroup полученная по шаблону группа
     * @return формат для отображения
     */
    private static Formatter<?, ?> getFormatter(String matcherGroup) {
        String[] tokens = getTokens(matcherGroup);

        // No "|" means no formatter. Unknown names also give null, and matching is exact and
        // case-sensitive after trimming.
        if (tokens.length < 2) {
            return null;
        }
        String formatterToken = tokens[1].trim();
        if (formatterToken.equals(DATETIME_FORMATTER)) {
            return new DateTimeFormatter();
        } else if (formatterToken.equals(DATE_FORMATTER)) {
            return new DateFormatter();
        }

        return null;
    }

    /**
     * Убирает обрамление "@{" и "}" и разбивает содержимое группы по символу "|"
     *
     * @param matcherGroup набор сущностей, которые образуют единый шаблон
     * @return массив
     */
    private static String[] getTokens(String matcherGroup) {
        // substring(2, length - 1) strips "@{" and "}". For example, "@{a.b | date}" gives ["a.b
        // ", " date"].
        return matcherGroup.substring(2, matcherGroup.length() - 1).split("\\|");
    }
}
