/*
 * Multi-line text variant that inherits all load, save and sort behaviour of TextFieldGridColumn
 * unchanged.
 */
package component.editablegrid.columns;

public class TextAreaGridColumn extends TextFieldGridColumn {
}
