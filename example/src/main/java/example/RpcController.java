/*
 * Answers RPC calls on page scripts. It resolves the page object by guid and the script by the
 * simple name of its class, where getUserClass gives a proxied script its own class name. It then
 * picks a declared @RpcCall method by name and argument count, checks @Secured, and converts each
 * JSON argument to the parameter's generic type. The method runs inside a transaction only when
 * @Transactional asks for one. Missing objects, scripts and methods surface as 404 and refused
 * access as 403 through ErrorAdvice.
 */
package example;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.http.MediaType;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.AnnotationTransactionAttributeSource;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.beans.ObjectContext;

/**
 * POST /rpc/{guid}/{ScriptSimpleName}/{method} with a JSON array of arguments: calls that @RpcCall
 * method of the script on the page object, inside the transaction its @Transactional asks for and after
 * its @Secured check, and answers its result as JSON.
 */
@RestController
public class RpcController {

    /**
     * false lets non-public methods carry transaction attributes too.
     */
    private final AnnotationTransactionAttributeSource transactionAttributes =
            new AnnotationTransactionAttributeSource(false);

    @Autowired
    private PageRegistry pages;
    @Autowired
    private ObjectMapper mapper;
    @Autowired
    private PlatformTransactionManager transactionManager;

    @PostMapping(value = "/rpc/{guid}/{script}/{method}", produces = MediaType.APPLICATION_JSON_VALUE)
    public Object call(@PathVariable String guid, @PathVariable String script, @PathVariable String method,
            @RequestBody(required = false) JsonNode body) throws Throwable {
        ObjectContext object = pages.getObject(guid);
        // If two scripts on one object share a simple class name, the first in the object's list
        // wins.
        Object target = object.getScripts().stream()
                .filter(s -> ClassUtils.getUserClass(s).getSimpleName().equals(script))
                .findFirst()
                .orElseThrow(() -> new NoSuchMethodException("No script " + script + " on object " + guid));
        List<JsonNode> args = new ArrayList<>();
        // A missing body means a call with no arguments.
        if (body != null) {
            body.forEach(args::add);
        }
        Class<?> type = ClassUtils.getUserClass(target);
        // getUniqueDeclaredMethods includes superclass methods, listing an overridden method once;
        // among overloads with the same argument count, the first annotated one is taken.
        Method rpcMethod = Arrays.stream(ReflectionUtils.getUniqueDeclaredMethods(type))
                .filter(m -> m.getName().equals(method) && m.getParameterCount() == args.size())
                .filter(m -> AnnotatedElementUtils.hasAnnotation(m, RpcCall.class))
                .findFirst()
                .orElseThrow(() -> new NoSuchMethodException(
                        "No @RpcCall method " + method + " with " + args.size() + " arguments in " + script));
        // The check comes before argument conversion, so a refused call converts and invokes
        // nothing.
        checkSecured(rpcMethod, type);
        Type[] parameterTypes = rpcMethod.getGenericParameterTypes();
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            // The generic type drives conversion: for a List<Long> parameter, the argument [1, 2]
            // becomes a list of two Longs.
            values[i] = mapper.convertValue(args.get(i), mapper.getTypeFactory().constructType(parameterTypes[i]));
        }
        ReflectionUtils.makeAccessible(rpcMethod);
        // null when neither the method nor its class has @Transactional, so the method is called
        // with no transaction.
        TransactionAttribute transaction = transactionAttributes.getTransactionAttribute(rpcMethod, type);
        if (transaction == null) {
            return json(invoke(rpcMethod, target, values));
        }
        // The one-element array carries the result out of the lambda.
        Object[] result = new Object[1];
        new TransactionTemplate(transactionManager, transaction).executeWithoutResult(status -> {
            try {
                result[0] = invoke(rpcMethod, target, values);
            }
            catch (Throwable e) {
                if (transaction.rollbackOn(e)) {
                    status.setRollbackOnly();
                }
                // The runtime wrapper lets checked exceptions cross the callback; ErrorAdvice
                // unwraps it again.
                throw new Rethrown(e);
            }
        });
        return json(result[0]);
    }

    /** A String result goes out as a JSON string, not as plain text. */
    private Object json(Object result) throws Exception {
        // The String converter would write a String raw; serializing it first sends "ok" as the
        // quoted JSON string "\"ok\"".
        return result instanceof String ? mapper.writeValueAsString(result) : result;
    }

    private static Object invoke(Method method, Object target, Object[] values) throws Throwable {
        try {
            return method.invoke(target, values);
        }
        catch (java.lang.reflect.InvocationTargetException e) {
            // Unwrapping hands the method's own exception on, so ErrorAdvice and the transaction
            // see it rather than the reflection wrapper.
            throw e.getTargetException();
        }
    }

    static void checkSecured(Method method, Class<?> type) {
        Secured secured = AnnotatedElementUtils.findMergedAnnotation(method, Secured.class);
        if (secured == null) {
            secured = AnnotatedElementUtils.findMergedAnnotation(type, Secured.class);
        }
        if (secured == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        if (SecurityContextHolder.getContext().getAuthentication() != null) {
            for (GrantedAuthority authority : SecurityContextHolder.getContext().getAuthentication().getAuthorities()) {
                granted.add(authority.getAuthority());
            }
        }
        if (Arrays.stream(secured.value()).noneMatch(granted::contains)) {
            // ErrorAdvice answers this exception with 403.
            throw new AccessDeniedException("Access is denied: " + String.join(", ", secured.value()));
        }
    }

    /** Carries a failure of the called method out of the transaction template. */
    static class Rethrown extends RuntimeException {
        Rethrown(Throwable cause) {
            super(cause);
        }
    }
}
