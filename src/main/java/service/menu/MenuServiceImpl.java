/*
 * Computes the metrics of the menu items in the group this behavior is attached to, in parallel on
 * one pool shared by all instances. start must run first, since it looks up the group.
 */
package service.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.menu.MenuItemMetricModel;

import property.menu.MenuGroup;
import property.menu.MenuItem;

import ru.cg.webbpm.modules.webkit.beans.Behavior;

/**
 * Реализация сервиса для работы c группой кнопок на левой боковой панели веб-интерфейса
 */
public class MenuServiceImpl extends Behavior implements MenuService {
    /**
     * Processors minus one, but at least one: 8 processors give 7 threads, 1 processor gives 1.
     */
    private static final ExecutorService executorService =
            Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 1));
    protected MenuGroup menuModel;

    @Override
    public void start() {
        super.start();

        menuModel = getScript(MenuGroup.class);
    }

    @Override
    public MenuItemMetricModel[] loadMetrics() {
        List<Callable<MenuItemMetricModel>> tasks = new ArrayList<>();

        menuModel.getMenuModels().stream().filter(MenuItem::getHasMetric)
                .forEach(menuItem -> tasks.add(menuItem::getItemMetricValue));

        try {
            // invokeAll waits for every task and returns the futures in task order, so the i-th
            // result belongs to the i-th item with a metric.
            return executorService.invokeAll(tasks).stream().map(t -> {
                try {
                    return t.get();
                } catch (Exception e) {
                    // One failed item fails the whole call; the outer catch adds the group id to
                    // the message.
                    throw new RuntimeException(e);
                }
            }).toArray(MenuItemMetricModel[]::new);
        } catch (Exception e) {
            throw new RuntimeException("Can't load metrics for menu group with id = "
                    + menuModel.getObjectId(), e);
        }
    }
}
