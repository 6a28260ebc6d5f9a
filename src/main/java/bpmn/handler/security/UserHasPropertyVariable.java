/*
 * Pairs a Boolean target variable with a role or group name, used to record whether the current
 * user has that name.
 */
package bpmn.handler.security;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class UserHasPropertyVariable {
   @NotNull
   public BpmnVariable<Boolean> variable;
   @NotNull
   public String valueForMatching;

   public BpmnVariable<Boolean> getVariable() {
      return variable;
   }

   public String getValueForMatching() {
      // Trimmed on every read so padded configured values still match.
      return valueForMatching.trim(); //Удаляем пробелы
   }


}
