package utils;

import java.util.regex.Pattern;

public final class SqlQueryUtils {

	private SqlQueryUtils() {
	}

	public enum QueryType {
		SELECT, INSERT, UPDATE, DELETE, UNKNOWN
	}

	/**
	 * Определяет тип SQL-запроса.
	 *
	 * @param sql SQL-запрос в виде строки
	 * @return тип запроса из перечисления QueryType
	 */
	public static QueryType queryType(String sql) {
		String query = sql.trim();

		// A WITH query is treated as SELECT only when none of INSERT, UPDATE or DELETE appears as
		// a whole word anywhere in it, including inside string literals that are not quoted right
		// next to the word.
		if (
			startsWithIgnoreCase(query, "SELECT") ||
				(startsWithIgnoreCase(query, "WITH") &&
					!containsExactCommand(query, "INSERT") &&
					!containsExactCommand(query, "UPDATE") &&
					!containsExactCommand(query, "DELETE"))
		) {
			return QueryType.SELECT;
		}

		// The SELECT check has already run, so any WITH query reaching this point contains at
		// least one data-modifying keyword; INSERT is checked before UPDATE and DELETE.
		if (startsWithIgnoreCase(query, "INSERT") ||
			(startsWithIgnoreCase(query, "WITH") && containsExactCommand(query, "INSERT"))) {
			return QueryType.INSERT;
		}

		if (startsWithIgnoreCase(query, "UPDATE") ||
			(startsWithIgnoreCase(query, "WITH") && containsExactCommand(query, "UPDATE"))) {
			return QueryType.UPDATE;
		}

		if (startsWithIgnoreCase(query, "DELETE") ||
			(startsWithIgnoreCase(query, "WITH") && containsExactCommand(query, "DELETE"))) {
			return QueryType.DELETE;
		}

		return QueryType.UNKNOWN;
	}

	/**
	 * Проверяет наличие ключевого слова как отдельного слова без учета регистра,
	 * исключая случаи, когда оно непосредственно примыкает к кавычкам.
	 *
	 * @param query   SQL-запрос
	 * @param command Ключевое слово (например, INSERT, UPDATE, DELETE)
	 * @return true, если слово встречается отдельно и не примыкает к кавычкам
	 */
	private static boolean containsExactCommand(String query, String command) {
		// Word boundaries keep names such as "updated_at" from matching, and the lookarounds skip
		// the word only when a quote touches it directly.
		String regex = "(?i)(?<!['\"])\\b" + Pattern.quote(command) + "\\b(?!['\"])";
		return Pattern.compile(regex).matcher(query).find();
	}

	/**
	 * Проверяет, начинается ли строка с заданного префикса без учета регистра.
	 *
	 * @param str    Исходная строка
	 * @param prefix Префикс
	 * @return true, если строка начинается с префикса (игнорируя регистр)
	 */
	private static boolean startsWithIgnoreCase(String str, String prefix) {
		// A prefix check alone also accepts longer words, so "SELECTED" counts as SELECT.
		return str.length() >= prefix.length() &&
			prefix.equalsIgnoreCase(str.substring(0, prefix.length()));
	}
}
