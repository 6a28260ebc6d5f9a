/* Stand-in for the platform's @RpcService annotation: marks a script whose @RpcCall methods the client may call. */
package ru.cg.webbpm.modules.webkit.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface RpcService {}
