/*
 * Holds an SQL string and its positional parameters. Each parameter is normalized whenever
 * parameters are set: collections and non-byte arrays become arrays typed by their first element,
 * empty ones become null, and byte arrays and other values pass through unchanged. It can also
 * append LIMIT and OFFSET clauses to the stored SQL.
 */
package bpmn.handler.sql_handler;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;

import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;

public class SQLParameters {
   private String sql;
   private Object[] sqlParameters;

   /**
    * Leaves the SQL and the parameters null until the setters are called.
    */
   public SQLParameters() {
   }

   public SQLParameters(String sql, Object[] parameters) {
      // The parameter array must not be null, because Arrays.stream rejects null.
      this.sqlParameters = processSqlParameters(parameters);
      this.sql = sql;
   }

   public String getSql() {
      return sql;
   }

   public void setSql(String sql) {
      this.sql = sql;
   }

   public Object[] getSqlParameters() {
      return sqlParameters;
   }

   public void setSqlParameters(Object[] sqlParameters) {
      this.sqlParameters = processSqlParameters(sqlParameters);
   }

   /**
    * Clauses are appended only for non-null values, LIMIT first. Limit 10 and offset 20 turn
    * "SELECT x" into "SELECT x LIMIT 10 OFFSET 20", and each further call appends the clauses
    * again.
    */
   public void addLimitAndOffsetOptions(LoadOptions loadOptions) {
      if (loadOptions.getLimit() != null) {
         StringBuilder sql = new StringBuilder(this.sql);
         this.sql = sql.append(" LIMIT ").append(loadOptions.getLimit()).toString();
      }
      if (loadOptions.getOffset() != null) {
         StringBuilder sql = new StringBuilder(this.sql);
         this.sql = sql.append(" OFFSET ").append(loadOptions.getOffset()).toString();
      }
   }

   protected Object[] processSqlParameters(Object[] parameters) {
      return Arrays.stream(parameters)
              .map(this::processParameter)
              .toArray();
   }

   /**
    * A collection or a primitive array becomes an object array; an empty one becomes null, and a
    * non-empty one is retyped to its first element's class, e.g. [1, 2] becomes Integer[].
    */
   protected Object processParameter(Object parameter){
      parameter = collectionToArray(parameter);
      if (SQLHandlerUtils.isArrayExceptBytesArray(parameter)) {
         Object[] objects = (Object[]) parameter;
         if (objects.length == 0) {
            return null;
         }
         return changeArrayType(objects, objects[0].getClass());
      } else {
         return parameter;
      }
   }

   /**
    * Creates the array reflectively with the given component class, so the runtime type is, for
    * example, Long[] rather than Object[]. An element that is not an instance of that class raises
    * ArrayStoreException.
    */
   private <T> T[] changeArrayType(Object[] objects, Class<T> clazz) {
      T[] result = (T[]) Array.newInstance(clazz, objects.length);
      for (int i = 0; i < objects.length; i++) {
         //noinspection unchecked
         result[i] = (T) objects[i];
      }
      return result;
   }

   /**
    * A collection becomes an Object array via toArray, while object arrays, byte arrays and other
    * values are returned as they are.
    */
   private Object collectionToArray(Object parameter) {
      if (parameter instanceof Collection) {
         Collection<?> collection = (Collection<?>) parameter;
         return collection.toArray();
      }
      // A primitive array other than bytes, e.g. int[], is boxed element by element.
      if (SQLHandlerUtils.isArrayExceptBytesArray(parameter) && !(parameter instanceof Object[])) {
         Object[] objects = new Object[Array.getLength(parameter)];
         Arrays.setAll(objects, i -> Array.get(parameter, i));
         return objects;
      }
      return parameter;
   }
}
