package example;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.aopalliance.intercept.MethodInterceptor;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.security.access.annotation.Secured;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.AnnotationTransactionAttributeSource;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionInterceptor;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Builds configured objects the way the platform builds page scripts and process-step handlers:
 * instantiates the class (constructor autowiring where it has one), autowires it, sets its fields
 * from JSON (converted to each field's declared type; {"$ref": guid} resolved by the given resolver;
 * a nested {"class", "fields"} built the same way), then runs @PostConstruct.
 */
public class ScriptBuilder {

    private final AutowireCapableBeanFactory beanFactory;
    private final ObjectMapper mapper;

    public ScriptBuilder(AutowireCapableBeanFactory beanFactory, ObjectMapper mapper) {
        this.beanFactory = beanFactory;
        this.mapper = mapper;
    }

    /** Builds {"class": ..., "fields": {...}} with no page references. */
    public Object build(JsonNode script) {
        Object bean = instantiate(script.get("class").asText());
        // A $ref fails here, since there is no page object to resolve a guid against.
        configure(bean, script.get("fields"), type -> {
            throw new IllegalArgumentException("No page to resolve a reference in");
        });
        return initialize(bean);
    }

    public Object instantiate(String className) {
        try {
            // Loaded through this class's loader, the same loader Host gives the Spring context.
            Class<?> type = ClassUtils.forName(className, getClass().getClassLoader());
            // Constructor parameters are filled from beans. The false argument turns off the
            // dependency check.
            return beanFactory.autowire(type, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
        }
        catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unknown class " + className, e);
        }
    }

    /** Autowires the bean and sets the fields; refs maps {"$ref": guid} and a wanted type to a script. */
    public void configure(Object bean, JsonNode fields, Function<RefRequest, Object> refs) {
        // Field and setter injection happens even when fields is null.
        beanFactory.autowireBean(bean);
        if (fields == null) {
            return;
        }
        Iterator<Map.Entry<String, JsonNode>> it = fields.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> entry = it.next();
            // A JSON key that names no field, in the class or a superclass, fails with
            // IllegalArgumentException.
            Field field = findField(bean.getClass(), entry.getKey());
            JavaType type = mapper.getTypeFactory().constructType(field.getGenericType());
            Object value = convert(entry.getValue(), type, refs);
            try {
                field.setAccessible(true);
                field.set(bean, value);
            }
            catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs @PostConstruct and the other initialization callbacks, without proxying the object. */
    public Object initialize(Object bean) {
        // Only the before-initialization post-processors run. The after-initialization ones, which
        // make Spring's proxies, never wrap the object. The class name serves as the bean name.
        return beanFactory.applyBeanPostProcessorsBeforeInitialization(bean, bean.getClass().getName());
    }

    private Object convert(JsonNode node, JavaType type, Function<RefRequest, Object> refs) {
        if (node.isObject() && node.has("$ref")) {
            // Resolves to the script of the field's raw type on the object with that guid.
            return secured(refs.apply(new RefRequest(node.get("$ref").asText(), type.getRawClass())), type.getRawClass());
        }
        if (node.isObject() && node.has("class")) {
            Object nested = instantiate(node.get("class").asText());
            configure(nested, node.get("fields"), refs);
            return secured(initialize(nested), type.getRawClass());
        }
        // Built element by element only when some element holds a $ref or class at any depth.
        // Otherwise Jackson converts the whole array.
        if (node.isArray() && (type.isArrayType() || type.isCollectionLikeType()) && hasConfig(node)) {
            JavaType elementType = type.getContentType();
            Collection<Object> values = new ArrayList<>();
            node.forEach(element -> values.add(convert(element, elementType, refs)));
            if (type.isArrayType()) {
                Object array = Array.newInstance(elementType.getRawClass(), values.size());
                int i = 0;
                for (Object value : values) {
                    Array.set(array, i++, value);
                }
                return array;
            }
            // Converting an empty array yields the field's concrete collection type, for example
            // an ArrayList for a List field. The built elements are then added to it.
            Collection<Object> collection = mapper.convertValue(mapper.createArrayNode(), type);
            collection.addAll(values);
            return collection;
        }
        // An object holding nested config but no "class" is built as the field's declared type.
        // For example, {"other": {"$ref": "g"}} in a field of type Foo builds a Foo.
        if (node.isObject() && hasConfig(node) && !type.isMapLikeType()) {
            ObjectNode script = mapper.createObjectNode();
            script.put("class", type.getRawClass().getName());
            script.set("fields", node);
            return convert(script, type, refs);
        }
        return mapper.convertValue(node, type);
    }

    /**
     * An object with @Secured or @Transactional methods set into a field of an interface type is reached
     * through a proxy (a subclass, so casts to its class still hold) that checks @Secured (as RpcController
     * does) and honours @Transactional, as the platform's proxies do for calls from other scripts
     * (self-calls are not checked).
     */
    private Object secured(Object target, Class<?> fieldType) {
        Class<?> type = target.getClass();
        // && binds tighter than ||. The target is returned as is when the field type is not an
        // interface, or when no declared method has @Secured or @Transactional and the class has
        // no @Transactional.
        if (!fieldType.isInterface() || Arrays.stream(ReflectionUtils.getUniqueDeclaredMethods(type))
                .noneMatch(m -> m.isAnnotationPresent(Secured.class) || m.isAnnotationPresent(Transactional.class))
                && !type.isAnnotationPresent(Transactional.class)) {
            return target;
        }
        ProxyFactory proxy = new ProxyFactory(target);
        // A class proxy, not an interface proxy, so the value still casts to the target's own
        // class.
        proxy.setProxyTargetClass(true);
        proxy.addAdvice((MethodInterceptor) call -> {
            // The interface method is mapped onto the target class, so @Secured on the class's
            // implementation is found.
            RpcController.checkSecured(AopUtils.getMostSpecificMethod(call.getMethod(), type), type);
            return call.proceed();
        });
        // Added after the security advice, so a denied call opens no transaction.
        proxy.addAdvice(new TransactionInterceptor(beanFactory.getBean(PlatformTransactionManager.class),
                new AnnotationTransactionAttributeSource(false)));
        return proxy.getProxy(type.getClassLoader());
    }

    private static boolean hasConfig(JsonNode node) {
        if (node.isObject() && (node.has("$ref") || node.has("class"))) {
            return true;
        }
        // Recurses into the children of objects and arrays alike, so a $ref or class at any depth
        // counts.
        for (JsonNode child : node) {
            if (hasConfig(child)) {
                return true;
            }
        }
        return false;
    }

    private static Field findField(Class<?> type, String name) {
        // The most-derived class declaring the name wins.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            }
            catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + type.getName());
    }

    public static class RefRequest {
        public final String guid;
        public final Class<?> type;

        RefRequest(String guid, Class<?> type) {
            this.guid = guid;
            this.type = type;
        }
    }
}
