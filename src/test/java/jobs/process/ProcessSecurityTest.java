/*
 * Checks that the REST controllers enforce their authorities. A host is started whose user holds
 * only BPMN.USER.TASK_LIST; listing tasks and definitions answers 200, while starting process_call
 * answers 403. try-with-resources closes the host.
 */
package jobs.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import support.TestHost;

/** @Secured on the REST controllers is in force: a user without the authorities is refused. */
class ProcessSecurityTest {

    @Test
    void restCallsNeedTheirAuthority() throws Exception {
        try (TestHost host = TestHost.start("bpmn.process.file", "src/test/resources/processes/process.json",
                "user.authorities", "BPMN.USER.TASK_LIST")) {
            assertEquals(200, host.send("GET", "/bpm/api/v2/task", null).status);
            assertEquals(200, host.send("GET", "/bpm/api/v2/process_definition", null).status);
            // This user lacks the start authority that ProcessJobsTest grants, so the call is
            // refused before the process runs.
            TestHost.Response start = host.send("POST", "/bpm/api/v2/process_definition/process_call/start", null);
            assertEquals(403, start.status, start.body);
        }
    }
}
