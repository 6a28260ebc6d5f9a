package utils;

import java.util.Date;

/**
 * Вспомогательный класс для конвертации данных.
 */
public final class DataConverter {

    private DataConverter() {
    }

    /**
     * Возвращает данные преобразованные в строку, при необходимости.
     * @param rawValue исходные данные
     * @return преобразованные исходные данные
     */
    public static Object convert(Object rawValue) {
        // Any java.util.Date, subclasses included, becomes a UTC string. Everything else, null
        // included, is returned unchanged.
        if (rawValue instanceof Date) {
            return DateTimeUtil.transformToString((Date) rawValue);
        }
        return rawValue;
    }
}
