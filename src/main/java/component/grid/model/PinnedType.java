/*
 * Model enum naming the two sides a column can be pinned to.
 */
package component.grid.model;

import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public enum PinnedType {
    LEFT, RIGHT
}
