/* Stand-in for the platform's ReportGenerationService. The platform's report renderer is not rebuilt:
   this one writes the parameters it is given (names in one record, values in the next, by name) in
   the chosen output format; CSV honours the delimiter, enclosure and force-enclosure parameters.
   The file is named after the template, with the format's extension. */
package ru.cg.webbpm.modules.reporting.runtime.api;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.QuoteMode;
import org.springframework.stereotype.Service;

import ru.cg.webbpm.modules.reporting.runtime.api.bean.OutputFormat;
import ru.cg.webbpm.modules.reporting.runtime.api.model.ReportModel;

@Service
public class ReportGenerationService {

    private static final String DELIMITER = "webbpm.jasper.csv.FieldDelimiter";
    private static final String ENCLOSURE = "webbpm.jasper.csv.FieldEnclosure";
    private static final String FORCE_ENCLOSURE = "webbpm.jasper.csv.ForceFieldEnclosure";

    public ReportModel generate(Map<String, Object> params, String template, OutputFormat outputFormat,
            String datasourceJndiName) {
        Map<String, Object> values = new TreeMap<>(params);
        values.keySet().removeAll(List.of(DELIMITER, ENCLOSURE, FORCE_ENCLOSURE));
        String name = template.substring(template.lastIndexOf('/') + 1);
        if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        return new ReportModel(name + "." + outputFormat.name().toLowerCase(Locale.ROOT),
                csv(values, params).getBytes(StandardCharsets.UTF_8));
    }

    private static String csv(Map<String, Object> values, Map<String, Object> params) {
        String delimiter = text(params.get(DELIMITER), ",");
        String enclosure = text(params.get(ENCLOSURE), "\"");
        CSVFormat format = CSVFormat.DEFAULT.builder()
                .setDelimiter(delimiter)
                .setQuote(enclosure.charAt(0))
                .setQuoteMode(Boolean.TRUE.equals(params.get(FORCE_ENCLOSURE)) ? QuoteMode.ALL : QuoteMode.MINIMAL)
                .setRecordSeparator("\n")
                .build();
        StringWriter out = new StringWriter();
        try (CSVPrinter printer = new CSVPrinter(out, format)) {
            printer.printRecord(values.keySet());
            printer.printRecord(values.values());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toString();
    }

    private static String text(Object value, String fallback) {
        return value == null || value.toString().isEmpty() ? fallback : value.toString();
    }
}
