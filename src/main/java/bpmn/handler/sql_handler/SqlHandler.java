/*
 * Runs a configured SQL statement when invoked either as a task handler or as a form post action.
 * The post-action entry ignores the form data and calls executeHandler. Parameter variables supply
 * positional values in order, and the statement type selects the parent executor method. For
 * SELECT, INSERT and unrecognized statements, the returned list is copied element by element into
 * the result variables. A count mismatch between results and result variables is only logged,
 * while an empty SELECT result is an error.
 */
package bpmn.handler.sql_handler;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.bpmn.beans.handler.TaskHandler;
import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.editor.TextAreaEditor;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.FormPostActionHandler;
import service.sql.SqlExecutorServiceImpl;

import utils.SqlQueryUtils;

/**
 * Executes the SQL query with values of {@code parameterVariables} as query
 * parameters. Query results are assigned to {@code resultVariables}
 * in order of occurrence.
 */
public class SqlHandler extends SqlExecutorServiceImpl implements FormPostActionHandler, TaskHandler {
   private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

   /**
    * Statement text; its type, as classified by SqlQueryUtils.queryType, selects the execution
    * path.
    */
   @NotNull
   @TextAreaEditor
   public String sql;
   /**
    * Both arrays default to empty so the stream and loops work when nothing is configured. Result
    * variables are filled by position.
    */
   public BpmnVariable[] parameterVariables = {};
   public BpmnVariable[] resultVariables = {};

   @Autowired
   public SqlHandler(DslProvider dslProvider) {
      super(dslProvider);
   }

   /**
    * Делегирует работу методу executeHandler().
    */

   @Override
   public void postAction(Map<EntityColumn, Object> dataMap) throws Exception {
      // The form data map is not passed on, so only the configured variables feed the query.
      executeHandler();
   }

   @Override
   public void executeHandler() throws Exception {
      SQLParameters parameters = new SQLParameters(
              sql,
              Arrays.stream(parameterVariables).map(BpmnVariable::getValue).toArray());
      // UPDATE and DELETE return nothing here, so the result variables keep their previous values.
      switch (SqlQueryUtils.queryType(sql)) {
         case SELECT:
            List<?> results = executeSelect(parameters);
            saveResults(results);
            break;
         case INSERT:
            results = executeInsert(parameters);
            saveResults(results);
            break;
         case UPDATE:
            executeUpdate(parameters);
            break;
         case DELETE:
            executeDelete(parameters);
            break;
         case UNKNOWN:
            // An unrecognized statement still runs through the generic executor, and its results
            // are saved the same way as a SELECT's.
            results = executeUnknownQuery(parameters);
            saveResults(results);
            break;
         default:
            // unknown action:
            break;
      }
   }

   @Override
   public List<?> executeSelect(SQLParameters parameters) {
      // An empty list fails with the SQL and its parameter values in the message. A size mismatch
      // on a non-empty list only logs a warning, and that check is skipped when no result
      // variables are configured.
      List<?> results = super.executeSelect(parameters);
      if (results.isEmpty()) {
         String message = String.format("Query \"%s\" with arguments %s returned no results.",
                 parameters.getSql(), Arrays.toString(parameters.getSqlParameters()));
         throw new IllegalStateException(message);
      } else if (resultVariables.length > 0 && results.size() != resultVariables.length) {
         // just warning:
         logger.warn("Number of BPMN variables ({}) for results does not match number of returned columns ({}), {}",
                 resultVariables.length, results.size(), getContext());
      }
      return results;
   }


   @Override
   public List<?> executeInsert(SQLParameters parameters) throws SQLException {
      List<?> results = super.executeInsert(parameters);
      // Unlike SELECT, an empty key list is not an error and only triggers the warning when result
      // variables are configured.
      if (resultVariables.length > 0 && results.size() != resultVariables.length) {
         // just warning:
         logger.warn("Number of BPMN variables ({}) for results does not match with number of generated key columns ({}), {}",
                 resultVariables.length, results.size(), getContext());
      }
      return results;
   }

   @Override
   public List<?> executeUnknownQuery(SQLParameters parameters) throws SQLException {
      List<?> results = super.executeUnknownQuery(parameters);
      if (resultVariables.length > 0 && results.size() != resultVariables.length) {
         // just warning:
         logger.warn("Number of BPMN variables ({}) for results does not match with number of generated results ({}), {}",
                 resultVariables.length, results.size(), getContext());
      }
      return results;
   }

   /**
    * Copies values by position up to the shorter of the two lengths. Three values into two
    * variables drops the third, and extra variables keep their old values.
    */
   protected void saveResults(List<?> results) {
      for (int i = 0; i < results.size() && i < resultVariables.length; i++) {
         resultVariables[i].setValue(results.get(i));
      }
   }
}
