/*
 * Picks a converter from a type-name string, matched case-insensitively against a fixed set of
 * names.
 */
package component.field.dataconvert;

import org.jooq.tools.StringUtils;

public class BpmnVariableConverterProvider {
    /**
     * Each call builds a new converter instance; none is cached or shared.
     */
    public static DataConverter getConverter(String typeName) {

        // Null or empty names yield null rather than a converter, so callers must check the
        // result.
        if(StringUtils.isEmpty(typeName)){
            return null;
        }

        // Lower-casing lets "String" and "STRING" match alike. The date and list entries are full
        // class names, so "java.util.Date" becomes "java.util.date" and matches.
        switch (typeName.toLowerCase()) {
            case "string": return new StringValueConverter();
            case "boolean": return new BooleanValueConverter();
            case "double": return new DoubleValueConverter();
            case "float": return new FloatValueConverter();
            case "integer": return new IntegerValueConverter();
            case "long": return new LongValueConverter();
            case "byte": return new ByteaValueConverter();
            case "timestamp": return new TimestampValueConverter();
            case "java.util.date": return new DateValueConverter();
            case "time": return new TimeValueConverter();
            case "java.util.arraylist": return new CollectionDataConverter<>();
            default: {
                // Any other non-empty name, such as "short", is rejected with an exception instead
                // of returning null.
                throw new IllegalArgumentException(String.format("Unsupported type: %s", typeName));
            }
        }
    }
}
