package rpc.button;

import java.sql.SQLException;
import java.util.List;

import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.button.sql.ExecuteSqlButtonService;

/**
 * backend rpc service for execute sql button
 * <p>You must remove field {@link #executeSqlButtonService} and method {@link #executeSql} in this case if you don't use this button</p>
 * <p>Or set property {@link #executeSqlButtonService} in {@link #start} method if it extends form script</p>
 * <p>You can override {@link #executeSql} method and add to the end:</p>
 * <pre>
 *    super.executeSql()
 * </pre>
 * <p>if you need</p>
 *
 */

@SuppressWarnings({"rawtypes", "unused"})
@RpcService
public class ExecuteSqlButtonRpcService extends Behavior {

    // Public and not injected here; it must be set, or the annotation's check applies, before
    // executeSql is called.
    @NotNull
    public ExecuteSqlButtonService executeSqlButtonService;

    // Only delegates to the parent; an override that sets executeSqlButtonService should keep the
    // super.start() call.
    @Override
    protected void start() {
        super.start();
    }

    // Returns the raw list from the service unchanged; SQLException reaches the RPC caller.
    @RpcCall
    public List executeSql(Object[] params) throws SQLException {
        return executeSqlButtonService.executeSql(params);
    }

}
