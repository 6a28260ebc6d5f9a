package jobs.fields;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.tika.detect.Detector;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.mime.MediaType;

/**
 * A detector Tika finds on the test class path: it names files that start with "REFUSED" with a type
 * name Tika's registry cannot parse, as a detector of an unknown format may, so the upload field
 * refuses them.
 */
public class RefusingDetector implements Detector {

    @Override
    public MediaType detect(InputStream input, Metadata metadata) throws IOException {
        // With no stream there are no bytes to read, so the file gets the generic binary type.
        if (input == null) {
            return MediaType.OCTET_STREAM;
        }
        // The stream is reset to this mark after the peek, so later detectors and the parser still
        // see the first seven bytes.
        input.mark(7);
        byte[] head = input.readNBytes(7);
        input.reset();
        // Inputs shorter than seven bytes read fewer bytes and never match.
        return "REFUSED".equals(new String(head, StandardCharsets.US_ASCII))
                ? new MediaType("application", "x-refused/unknown") : MediaType.OCTET_STREAM;
    }
}
