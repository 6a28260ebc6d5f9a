/*
 * Performs one configurable HTTP call as a process task and writes parts of the JSON reply back
 * into process variables. executeHandler obtains a RestTemplate, adds headers, cookies and
 * authentication, builds a body for POST and PUT, and sends the request. It then fills result,
 * statusCode and subResults. The url, header and cookie values and body contents pass through
 * processValue, which substitutes process variables via VariableService; header and cookie names
 * and the credentials do not. The reply is always read as a JsonNode and converted by
 * getJsonNodeValue before it is stored.
 */
package bpmn.handler.rest;

import bpmn.handler.rest.model.AuthenticationType;
import bpmn.handler.rest.model.BasicAuthentication;
import bpmn.handler.rest.model.Cookie;
import bpmn.handler.rest.model.Header;
import bpmn.handler.rest.model.JsonType;
import bpmn.handler.rest.model.RequestBodyParam;
import bpmn.handler.rest.model.RestCallSubResult;
import bpmn.handler.rest.model.RestMethod;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeType;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

import ru.cg.webbpm.modules.bpmn.beans.handler.TaskHandler;
import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.VariableService;
import ru.cg.webbpm.modules.standard_annotations.editor.TextAreaEditor;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

@SuppressWarnings("unused")
public class RestCallHandler implements TaskHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	@NotNull
	public AuthenticationType authenticationType;

	@NotNull(predicate = "authenticationType == AuthenticationType.BASIC")
	@Visible(predicate = "authenticationType == AuthenticationType.BASIC")
	public BasicAuthentication basicAuthentication;

	@NotNull
	public String url;

	@NotNull
	public RestMethod method;

	@Visible(predicate = "method != RestMethod.GET && method != RestMethod.DELETE")
	public JsonType requestBodyType;

	@TextAreaEditor
	@NotNull(predicate = "requestBodyType == JsonType.MANUAL && method != RestMethod.GET && method != RestMethod.DELETE")
	@Visible(predicate = "requestBodyType == JsonType.MANUAL && method != RestMethod.GET && method != RestMethod.DELETE")
	public String body;

	@NotNull(predicate = "requestBodyType == JsonType.OBJECT && method != RestMethod.GET && method != RestMethod.DELETE")
	@Visible(predicate = "requestBodyType == JsonType.OBJECT && method != RestMethod.GET && method != RestMethod.DELETE")
	public RequestBodyParam[] bodyParams;

	@NotNull(predicate = "requestBodyType == JsonType.ARRAY && method != RestMethod.GET && method != RestMethod.DELETE")
	@Visible(predicate = "requestBodyType == JsonType.ARRAY && method != RestMethod.GET && method != RestMethod.DELETE")
	public String[] bodyArray;

	/**
	 * Header and cookie names are sent verbatim; only their values go through variable
	 * substitution.
	 */
	public Header[] headers;

	public Cookie[] cookies;

	public BpmnVariable<Object> result;

	public BpmnVariable<Integer> statusCode;

	/**
	 * Filled only when the response body is a JSON object.
	 */
	public RestCallSubResult[] subResults;

	/**
	 * Null keeps the plain RestTemplate; otherwise the value becomes a read timeout in
	 * milliseconds, so 30 becomes 30000.
	 */
	public Integer timeout; // секунды

	@Autowired
	private VariableService variableService;

	@Autowired
	private ObjectMapper objectMapper;

	@Override
	public void executeHandler() throws Exception {

		final RestTemplate restTemplate = getRestTemplate();
		final HttpHeaders requestHeaders = new HttpHeaders();

		// The JSON content type is set on every request, including GET and DELETE, which carry no
		// body.
		requestHeaders.setContentType(MediaType.APPLICATION_JSON);

		if (authenticationType == AuthenticationType.BASIC) {
			requestHeaders.setBasicAuth(basicAuthentication.username, basicAuthentication.password);
		}

		if (cookies != null) {
			// All cookies are joined into one Cookie header, so a cookie a with value 1 and a
			// cookie b with value 2 give a=1; b=2.
			final String cookieHeader = Arrays.stream(cookies)
					.map(cookie -> cookie.name + "=" + processValue(cookie.value))
					.collect(Collectors.joining("; "));

			requestHeaders.set(HttpHeaders.COOKIE, cookieHeader);
		}

		if (headers != null) {
			// add appends, so two entries with the same name send both values instead of one
			// replacing the other.
			Arrays.stream(headers)
					.forEach(header -> requestHeaders.add(header.name, processValue(header.value)));
		}

		Object requestBody = null;

		// The body fields are ignored for GET and DELETE even when filled, which matches the
		// editor's visibility predicates.
		if (requestBodyType != null && method != RestMethod.DELETE && method != RestMethod.GET) {
			switch (requestBodyType) {
				case OBJECT:
					// Names and values are both substituted; if two names resolve to the same
					// text, toMap throws IllegalStateException.
					requestBody = Arrays.stream(bodyParams).collect(Collectors.toMap(requestBodyParam -> processValue(requestBodyParam.name), requestBodyParam -> processValue(requestBodyParam.value)));
					break;
				case ARRAY:
					requestBody = Arrays.stream(bodyArray).map(this::processValue).collect(Collectors.toList());
					break;
				case MANUAL:
					final String processedValue = processValue(body);
					// Text that is not valid JSON after substitution throws here, before any
					// request is sent.
					requestBody = objectMapper.readValue(processedValue, JsonNode.class);
					break;
			}
		}

		final HttpEntity<?> entity = new HttpEntity<>(requestBody, requestHeaders);

		final ResponseEntity<JsonNode> response;
		try {
			// With RestTemplate's default error handler, a 4xx or 5xx reply throws from exchange,
			// so the variables below are written only for replies that are not errors.
			response = restTemplate.exchange(processValue(url), getHttpMethod(method), entity, JsonNode.class);
		} finally {
			// The client made for a timeout is closed with its connections once the call is done.
			if (restTemplate.getRequestFactory() instanceof DisposableBean) {
				((DisposableBean) restTemplate.getRequestFactory()).destroy();
			}
		}
		// May be null for an empty reply, in which case result receives null.
		final JsonNode responseBody = response.getBody();

		if (result != null) {
			final Object jsonNodeValue = getJsonNodeValue(responseBody);
			result.setValue(jsonNodeValue);
		}

		if (statusCode != null) {
			statusCode.setValue(response.getStatusCode().value());
		}

		if (subResults != null && responseBody != null && responseBody.getNodeType() == JsonNodeType.OBJECT) {

			Arrays.stream(subResults)
					.forEach(subResult -> {
						// findValue searches the whole tree, so key id in {"data":{"id":5}} yields
						// 5; a key that is not found sets the variable to null.
						final JsonNode jsonNode = responseBody.findValue(subResult.key);
						subResult.result.setValue(getJsonNodeValue(jsonNode));
					});
		}
	}

	/**
	 * Scalars become Java values, while containers and special nodes become their JSON text: [1,2]
	 * gives the string "[1,2]" and a JSON null gives "null".
	 */
	private Object getJsonNodeValue(final JsonNode node) {
		if (node == null) {
			return null;
		}

		switch (node.getNodeType()) {
			case ARRAY:
			case OBJECT:
			case BINARY:
			case POJO:
			case NULL:
			case MISSING:
				return node.toString();
			case BOOLEAN:
				return node.booleanValue();
			case NUMBER:
				// Returns the Number subtype that Jackson parsed, such as Integer or Double,
				// rather than one fixed type.
				return node.numberValue();
			case STRING:
				return node.textValue();
		}
		return null;
	}

	private HttpMethod getHttpMethod(final RestMethod method) {
		switch (method) {
			case GET:
				return HttpMethod.GET;
			case POST:
				return HttpMethod.POST;
			case PUT:
				return HttpMethod.PUT;
			case DELETE:
				return HttpMethod.DELETE;
		}

		throw new UnsupportedOperationException("Unsupported method type=" + method);
	}

	private String processValue(final String value) {
		return variableService.replaceBpmnVariables(value);
	}

	/**
	 * A new template is built on each call. Only the timeout path uses a disposable factory, which
	 * the finally block in executeHandler closes.
	 */
	private RestTemplate getRestTemplate() {
		if (timeout == null) {
			return new RestTemplate();
		}

		final HttpComponentsClientHttpRequestFactory httpRequestFactory = new HttpComponentsClientHttpRequestFactory();
		httpRequestFactory.setReadTimeout(timeout * 1000);

		return new RestTemplate(httpRequestFactory);
	}
}
