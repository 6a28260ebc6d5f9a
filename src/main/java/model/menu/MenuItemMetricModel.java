/*
 * Carries one string value paired with a menu item id. The constructor sets both, and they are
 * readable and writable through the public fields or the accessors.
 */
package model.menu;

import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class MenuItemMetricModel {
    public String menuItemId;
    public String value;

    public MenuItemMetricModel(String menuItemId, String value){
        this.menuItemId = menuItemId;
        this.value = value;
    }
    public String getMenuItemId() {
        return menuItemId;
    }

    public void setMenuItemId(String menuItemId) {
        this.menuItemId = menuItemId;
    }

    public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
