package model.filter;

import ru.cg.webbpm.modules.webkit.annotations.Model;

/**
 * Маркер-интерфейс для фильтруемого типа
 */
@Model
public interface FilterableReference {
}
