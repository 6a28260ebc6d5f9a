/*
 * Names a row's change state: delete, insert, update or load.
 */
package model.grid;

import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public enum RowStatus {
    DELETE,
    INSERT,
    UPDATE,
    LOAD
}
