/* Stand-in for the platform's WebExceptionHandler: a bean that shapes the error answer for the
   exceptions it accepts; the host asks the accepting handler of highest weight. */
package ru.cg.webbpm.modules.core.error_handling.api;

public interface WebExceptionHandler {

    boolean accept(Throwable e);

    double weight();

    ProcessedWebException process(Throwable t);
}
