/*
 * Runs a statement like the parent handler, but for SELECT it appends each row's columns to
 * collection variables, so the i-th result variable collects the i-th column of every row. Result
 * variables must hold collections or null. Existing collections are emptied in place before the
 * query, and null ones get a new list. INSERT, UPDATE and DELETE behave as in the parent, while an
 * unrecognized statement is not executed.
 */
package bpmn.handler.sql_handler;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;

import utils.SqlQueryUtils;

/**
 * Handler that parses <code>resultVariables</code> to list.
 * Sets <code>resultVariables</code> like list.
 */
public class ListSqlHandler extends SqlHandler {
   private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

   @Autowired
   public ListSqlHandler(DslProvider dslProvider) {
      super(dslProvider);
   }


   @Override
   public void executeHandler() throws Exception {
      // Validation runs before clearing so that a non-collection variable fails before any
      // collection is emptied.
      validateResultVariables();
      clearResultVariables();
      // Parameter values are read from the variables at call time, in order, and normalized by
      // SQLParameters.
      SQLParameters parameters = new SQLParameters(
              sql,
              Arrays.stream(parameterVariables).map(BpmnVariable::getValue).toArray());
      switch (SqlQueryUtils.queryType(sql)) {
         case SELECT:
            List<?> list = executeSelect(parameters);//Метод вызывает executeSelectList(parameters)
            saveResultsToList(list);
            break;
         case INSERT:
            List<?> results = executeInsert(parameters);
            saveResults(results);
            break;
         case UPDATE:
            executeUpdate(parameters);
            break;
         case DELETE:
            executeDelete(parameters);
            break;
         // Unlike the parent handler, an unrecognized statement is neither executed nor saved.
         case UNKNOWN:
         default:
            // unknown action:
            break;
      }
   }

   /**
    * Throws IllegalStateException naming the first variable whose value is neither null nor a
    * Collection.
    */
   private void validateResultVariables() {
      for (BpmnVariable resultVariable : resultVariables) {
         Object variableValue = resultVariable.getValue();
         if (variableValue != null && !(variableValue instanceof Collection)) {
            String message = String.format("Variable \"%s\" is not a collection",
                    resultVariable.getName());
            throw new IllegalStateException(message);
         }
      }
   }

   private void clearResultVariables() {
      for (BpmnVariable resultVariable : resultVariables) {
         Object variableValue = resultVariable.getValue();
         if (variableValue != null) {
            ((Collection<?>) variableValue).clear();
         }
      }
   }

   /**
    * Each row must be an Object array. Columns beyond the number of variables, and variables
    * beyond the row width, are skipped. Rows [1, "a"] and [2, "b"] with two variables give [1, 2]
    * and ["a", "b"].
    */
   protected void saveResultsToList(List<?> results) {
      for (Object row : results) {
         Object[] rowAsArray = (Object[]) row; //Каждый элемент представлен массивом Object


         for (int i = 0; i < rowAsArray.length && i < resultVariables.length; i++) {
            Collection<Object> collection = (Collection<Object>) resultVariables[i].getValue();
            // A null variable gets a new list, which is stored into the variable before the first
            // value is added.
            if (collection == null) {
               collection = new ArrayList<>();
               resultVariables[i].setValue(collection);
            }
            collection.add(rowAsArray[i]);
         }
      }
   }

   /**
    * Uses the list form instead of the parent's select, so SqlHandler's no-results exception and
    * column-count warning are not applied here.
    */
   @Override
   public List<?> executeSelect(SQLParameters parameters) {
      return executeSelectList(parameters);
   }

}
