/* Stand-in for the platform's @RpcCall annotation: marks a method the client may call through the host's RPC endpoint. */
package ru.cg.webbpm.modules.webkit.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RpcCall {}
