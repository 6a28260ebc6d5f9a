/* Stand-in for the platform's SortOrder enum. */
package ru.cg.webbpm.modules.database.api.dao.option;

public enum SortOrder {
    ASC,
    DESC
}
