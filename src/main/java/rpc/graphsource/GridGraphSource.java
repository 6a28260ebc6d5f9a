package rpc.graphsource;

import rpc.LoadGraphSource;

/**
 * Маркировочный интерфейс, обозначающий что класс является сервисом передающим данные отображаемые в гриде
 */
public interface GridGraphSource extends LoadGraphSource {

}
