/*
 * Collects this behavior's MenuItem child scripts when start runs; until then getMenuModels
 * returns null.
 */
package property.menu;

import java.util.Set;

import ru.cg.webbpm.modules.webkit.beans.Behavior;

public class MenuGroup extends Behavior {

	protected Set<MenuItem> menuModels;

	@Override
	public void start() {
		super.start();
		menuModels = getChildScripts(MenuItem.class);
	}

	public Set<MenuItem> getMenuModels() {
		return menuModels;
	}
}
