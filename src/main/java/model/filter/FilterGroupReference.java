/*
 * Model that holds one required object reference to a filterable type, marked as a DAO provider
 * reference.
 */
package model.filter;

import ru.cg.webbpm.modules.database.bean.annotation.DaoProviderReference;
import ru.cg.webbpm.modules.standard_annotations.editor.ObjectRef;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class FilterGroupReference {
    @DaoProviderReference
    @NotNull
    @ObjectRef
    public FilterableReference filterable;
}
