package service.menu;

import model.menu.MenuItemMetricModel;

/**
 * Сервис для работы c группой кнопок на левой боковой панели веб-интерфейса
 */
public interface MenuService {

    /**
     * Возвращает метрики меню-кнопок, у которых они заданы: i-й MenuItemMetricModel содержит
     * метрику i-й по порядку меню-кнопки с метрикой
     */
    MenuItemMetricModel[] loadMetrics();
}
