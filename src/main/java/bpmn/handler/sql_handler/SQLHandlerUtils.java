/*
 * Reports whether a value is a non-null array whose element type is not primitive byte.
 */
package bpmn.handler.sql_handler;

public class SQLHandlerUtils {
   public static boolean isArrayExceptBytesArray(Object parameter) {
      return parameter != null && parameter.getClass().isArray()
              && !parameter.getClass().getComponentType().equals(byte.class);
   }
}
