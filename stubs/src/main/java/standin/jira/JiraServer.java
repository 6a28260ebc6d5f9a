/* Stand-in for the outside Jira server: answers the REST calls JiraServiceImpl makes (create issue, create
   issue link, JQL search by project and key, sprints of a board, worklogs of an issue) from issues, links,
   sprints and worklogs kept in memory, checking basic authentication. The host starts one when the setting
   jira.standin.port is given (with webbpm.jira.username / webbpm.jira.password); tests call start(). */
package standin.jira;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JiraServer implements AutoCloseable {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern SPRINTS = Pattern.compile("/rest/agile/1\\.0/board/([^/]+)/sprint");
    private static final Pattern WORKLOGS = Pattern.compile("/rest/api/2/issue/([^/]+)/worklog");
    private static final Pattern CLAUSE = Pattern.compile("(?i)(\\w+)\\s*(!=|=|not\\s+in|in)\\s*(.+)");

    @Value("${jira.standin.port:#{null}}")
    private Integer port;
    @Value("${webbpm.jira.username:#{null}}")
    private String username;
    @Value("${webbpm.jira.password:#{null}}")
    private String password;

    private HttpServer server;
    private String base;
    private long nextIssueId = 10000;
    private long nextId = 1;
    private final Map<String, Integer> issueCounts = new HashMap<>();
    private final List<ObjectNode> issues = new ArrayList<>();
    private final List<ObjectNode> links = new ArrayList<>();
    private final Map<String, List<ObjectNode>> sprints = new LinkedHashMap<>();
    private final Map<String, List<ObjectNode>> worklogs = new HashMap<>();

    /** Starts a server on this port (0 takes a free one) accepting these credentials. */
    public static JiraServer start(int port, String username, String password) throws IOException {
        JiraServer jira = new JiraServer();
        jira.username = username;
        jira.password = password;
        jira.listen(port);
        return jira;
    }

    @PostConstruct
    public void startIfAsked() throws IOException {
        if (port != null) {
            listen(port);
        }
    }

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://localhost:" + getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base address, the value of webbpm.jira.url. */
    public String getUrl() {
        return base;
    }

    @PreDestroy
    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Adds a sprint to a board (the board exists from its first sprint on); answers the sprint's id. */
    public synchronized int addSprint(String board, String name, String state) {
        ObjectNode sprint = MAPPER.createObjectNode();
        long id = nextId++;
        sprint.put("id", id).put("self", base + "/rest/agile/1.0/sprint/" + id).put("state", state)
                .put("name", name).put("originBoardId", Integer.valueOf(board)).put("goal", "");
        sprints.computeIfAbsent(board, b -> new ArrayList<>()).add(sprint);
        return (int) id;
    }

    /** Logs work on an issue (by key) by this user. */
    public synchronized void addWorklog(String issueKey, String author, int seconds, String comment) {
        ObjectNode issue = issue(issueKey);
        long id = nextId++;
        ObjectNode log = MAPPER.createObjectNode();
        log.put("self", issue.get("self").asText() + "/worklog/" + id);
        log.putObject("author").put("name", author).put("displayName", author).put("active", true);
        log.set("updateAuthor", log.get("author"));
        String now = java.time.OffsetDateTime.now().toString();
        String spent = (seconds >= 3600 ? seconds / 3600 + "h " : "") + (seconds % 3600 >= 60 ? seconds % 3600 / 60 + "m" : "");
        log.put("comment", comment).put("updated", now).put("started", now).put("timeSpent", spent.trim())
                .put("timeSpentSeconds", seconds).put("id", String.valueOf(id)).put("issueId", issue.get("id").asText());
        worklogs.computeIfAbsent(issue.get("id").asText(), i -> new ArrayList<>()).add(log);
    }

    /** The links created so far, as the requests gave them (type, inwardIssue, outwardIssue, comment). */
    public synchronized List<JsonNode> links() {
        return new ArrayList<>(links);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonNode answer;
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String expected = "Basic " + Base64.getEncoder().encodeToString(
                    (username + ":" + password).getBytes(StandardCharsets.UTF_8));
            if (username == null || password == null || !expected.equals(auth)) {
                throw new JiraError(401, "You are not authenticated. Authentication required to perform this operation.");
            }
            String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
            String method = exchange.getRequestMethod();
            Matcher sprintPath = SPRINTS.matcher(path);
            Matcher worklogPath = WORKLOGS.matcher(path);
            if (method.equals("POST") && path.equals("/rest/api/2/issue")) {
                status = 201;
                answer = createIssue(MAPPER.readTree(exchange.getRequestBody()).path("fields"));
            } else if (method.equals("POST") && path.equals("/rest/api/2/issueLink")) {
                status = 201;
                answer = createLink(MAPPER.readTree(exchange.getRequestBody()));
            } else if (method.equals("POST") && path.equals("/rest/api/2/search")) {
                answer = search(MAPPER.readTree(exchange.getRequestBody()));
            } else if (method.equals("GET") && sprintPath.matches()) {
                answer = sprints(sprintPath.group(1), query(exchange.getRequestURI().getRawQuery()));
            } else if (method.equals("GET") && worklogPath.matches()) {
                List<ObjectNode> logs = worklogs.getOrDefault(issue(worklogPath.group(1)).get("id").asText(), List.of());
                ObjectNode page = MAPPER.createObjectNode().put("startAt", 0).put("maxResults", logs.size())
                        .put("total", logs.size());
                page.putArray("worklogs").addAll(logs);
                answer = page;
            } else {
                throw new JiraError(404, "No resource " + method + " " + path);
            }
        } catch (JiraError e) {
            status = e.status;
            answer = e.body;
        } catch (RuntimeException | IOException e) {
            status = 400;
            answer = new JiraError(400, String.valueOf(e.getMessage())).body;
        }
        byte[] bytes = status == 201 && answer == null ? new byte[0] : MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Checks only that project, summary and issue type are present. Jira also rejects a project
     * key that does not exist and enforces each project's own required fields, but this stub
     * accepts any project key and numbers its keys from 1.
     */
    private JsonNode createIssue(JsonNode fields) {
        Map<String, String> errors = new LinkedHashMap<>();
        String project = fields.path("project").path("key").asText("");
        if (project.isEmpty()) {
            errors.put("project", "project is required");
        }
        if (fields.path("summary").asText("").isEmpty()) {
            errors.put("summary", "You must specify a summary of the issue.");
        }
        if (fields.path("issuetype").path("name").asText("").isEmpty()) {
            errors.put("issuetype", "issue type is required");
        }
        if (!errors.isEmpty()) {
            JiraError error = new JiraError(400, null);
            errors.forEach(((ObjectNode) error.body.get("errors"))::put);
            throw error;
        }
        String id = String.valueOf(nextIssueId++);
        String key = project + "-" + issueCounts.merge(project, 1, Integer::sum);
        ObjectNode issue = MAPPER.createObjectNode().put("expand", "").put("id", id)
                .put("self", base + "/rest/api/2/issue/" + id).put("key", key);
        ObjectNode stored = issue.putObject("fields");
        stored.putObject("project").put("key", project);
        stored.put("summary", fields.get("summary").asText()).put("description", fields.path("description").asText(null));
        stored.putObject("issuetype").put("name", fields.get("issuetype").get("name").asText());
        stored.set("assignee", user(fields.path("assignee").path("name").asText(null)));
        stored.set("reporter", user(fields.path("reporter").path("name").asText(null)));
        // Every new issue starts in the fixed status Open, whereas Jira gives it the initial
        // status of the project's workflow.
        ObjectNode status = stored.putObject("status").put("self", base + "/rest/api/2/status/1")
                .put("description", "").put("iconUrl", base + "/images/icons/statuses/open.png").put("name", "Open").put("id", "1");
        status.putObject("statusCategory").put("self", base + "/rest/api/2/statuscategory/2").put("id", 2)
                .put("key", "new").put("colorName", "blue-gray").put("name", "To Do");
        stored.putObject("timetracking");
        issues.add(issue);
        return MAPPER.createObjectNode().put("id", id).put("key", key).put("self", issue.get("self").asText());
    }

    private JsonNode user(String name) {
        return name == null ? MAPPER.nullNode() : MAPPER.createObjectNode().put("self", base + "/rest/api/2/user?username=" + name)
                .put("name", name).put("key", name).put("displayName", name).put("active", true);
    }

    private JsonNode createLink(JsonNode request) {
        if (request.path("type").path("name").asText("").isEmpty()) {
            throw new JiraError(400, "Issue link type is required");
        }
        issue(request.path("inwardIssue").path("key").asText(""));
        issue(request.path("outwardIssue").path("key").asText(""));
        ObjectNode link = ((ObjectNode) request.deepCopy()).put("id", String.valueOf(nextId++));
        links.add(link);
        return null;
    }

    private JsonNode search(JsonNode request) {
        Predicate<JsonNode> filter = jql(request.path("jql").asText(""));
        int startAt = request.path("startAt").asInt(0);
        int maxResults = request.path("maxResults").asInt(50);
        List<JsonNode> found = new ArrayList<>();
        issues.stream().filter(filter).forEach(found::add);
        ObjectNode page = MAPPER.createObjectNode().put("expand", "schema,names").put("startAt", startAt)
                .put("maxResults", maxResults).put("total", found.size());
        ArrayNode out = page.putArray("issues");
        List<String> wanted = new ArrayList<>();
        request.path("fields").forEach(f -> wanted.add(f.asText()));
        for (JsonNode issue : found.subList(Math.min(startAt, found.size()), Math.min(startAt + maxResults, found.size()))) {
            ObjectNode copy = issue.deepCopy();
            // Here "*navigable" keeps every stored field, the same as "*all". Jira leaves out
            // non-navigable fields for "*navigable" and reads "-name" entries as exclusions, but
            // this stub treats such an entry as a field name to keep.
            if (!wanted.isEmpty() && !wanted.contains("*all") && !wanted.contains("*navigable")) {
                ((ObjectNode) copy.get("fields")).retain(wanted);
            }
            out.add(copy);
        }
        return page;
    }

    /** JQL clauses joined by AND: project or key (issuekey, id) with =, !=, in or not in; ORDER BY is ignored. */
    private Predicate<JsonNode> jql(String jql) {
        Predicate<JsonNode> all = issue -> true;
        // ORDER BY is dropped, so results always come in creation order, whereas Jira sorts them
        // as the query asks.
        String where = jql.replaceAll("(?is)(^|\\s+)order\\s+by\\s+.*$", "").trim();
        if (where.isEmpty()) {
            return all;
        }
        for (String clause : where.split("(?i)\\s+and\\s+")) {
            Matcher m = CLAUSE.matcher(clause.trim());
            if (!m.matches()) {
                throw new JiraError(400, "Error in the JQL Query: cannot read '" + clause.trim() + "'.");
            }
            String field = m.group(1).toLowerCase();
            String op = m.group(2).toLowerCase().replaceAll("\\s+", " ");
            List<String> values = new ArrayList<>();
            String raw = m.group(3).trim();
            if (op.endsWith("in")) {
                raw = raw.replaceAll("^\\(|\\)$", "");
            }
            for (String value : raw.split(",")) {
                values.add(value.trim().replaceAll("^[\"']|[\"']$", "").toUpperCase());
            }
            java.util.function.Function<JsonNode, String> get;
            switch (field) {
                case "project":
                    get = issue -> issue.get("fields").get("project").get("key").asText();
                    break;
                case "key":
                case "issuekey":
                    get = issue -> issue.get("key").asText();
                    break;
                case "id":
                    get = issue -> issue.get("id").asText();
                    break;
                default:
                    throw new JiraError(400, "Field '" + m.group(1) + "' does not exist or you do not have permission to view it.");
            }
            boolean negate = op.startsWith("!") || op.startsWith("not");
            // A key or id that matches no issue just selects nothing here, whereas Jira answers
            // 400 when a key given to key or issuekey does not exist.
            all = all.and(issue -> values.contains(get.apply(issue).toUpperCase()) != negate);
        }
        return all;
    }

    private JsonNode sprints(String board, Map<String, String> query) {
        // A board exists here only after a sprint is added to it, so a board without sprints gets
        // 404, whereas Jira answers such a board with an empty list of values.
        if (!sprints.containsKey(board)) {
            throw new JiraError(404, "Board does not exist or you do not have permission to see it.");
        }
        List<String> states = new ArrayList<>();
        for (String state : query.getOrDefault("state", "").split(",")) {
            if (!state.isBlank() && !List.of("future", "active", "closed").contains(state.trim())) {
                throw new JiraError(400, "The state '" + state + "' is not valid. Valid states are: future, active, closed.");
            }
            if (!state.isBlank()) {
                states.add(state.trim());
            }
        }
        List<ObjectNode> found = new ArrayList<>();
        sprints.get(board).stream().filter(s -> states.isEmpty() || states.contains(s.get("state").asText())).forEach(found::add);
        int startAt = query.getOrDefault("startAt", "").isEmpty() ? 0 : Integer.parseInt(query.get("startAt"));
        int maxResults = query.getOrDefault("maxResults", "").isEmpty() ? 50 : Integer.parseInt(query.get("maxResults"));
        List<ObjectNode> page = found.subList(Math.min(startAt, found.size()), Math.min(startAt + maxResults, found.size()));
        ObjectNode answer = MAPPER.createObjectNode().put("maxResults", maxResults).put("startAt", startAt)
                .put("isLast", startAt + page.size() >= found.size());
        answer.putArray("values").addAll(page);
        return answer;
    }

    private ObjectNode issue(String idOrKey) {
        return issues.stream().filter(i -> i.get("key").asText().equalsIgnoreCase(idOrKey) || i.get("id").asText().equals(idOrKey))
                .findFirst().orElseThrow(() -> new JiraError(404, "Issue Does Not Exist"));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /** An error answer in Jira's shape: {"errorMessages": [...], "errors": {...}}. */
    private static final class JiraError extends RuntimeException {
        final int status;
        final ObjectNode body = MAPPER.createObjectNode();

        JiraError(int status, String message) {
            super(message);
            this.status = status;
            ArrayNode messages = body.putArray("errorMessages");
            if (message != null) {
                messages.add(message);
            }
            body.putObject("errors");
        }
    }
}
