/*
 * Task handler that sends mail over SMTP. With no load DAO it sends one message built from its
 * configured recipients, subject, body and attachments. With a DAO it sends one message per loaded
 * row, filling column expressions in those templates from that row. Every send goes through
 * EmailService, and failures are caught for each message, so one failed row does not stop the
 * rest.
 */
package bpmn.handler.email_handler;

import bpmn.handler.common.SessionBySmtp;
import bpmn.handler.common.SmtpConfiguration;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.mail.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

import ru.cg.webbpm.modules.bpmn.beans.handler.TaskHandler;
import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.jndi.inject.annotation.JndiAutowired;
import ru.cg.webbpm.modules.standard_annotations.editor.AdvancedProperty;
import ru.cg.webbpm.modules.standard_annotations.editor.TextAreaEditor;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.email.EmailService;
import service.email.EmailSettings;

import utils.ComplexColumnUtils;

public class EmailHandler implements TaskHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(EmailHandler.class);

	/**
	 * Read from webbpm.email.debug, default false; enables JavaMail debug output and logs the SMTP
	 * configuration.
	 */
	@Value("${webbpm.email.debug:false}")
	private boolean debug;

	private EmailService emailService;

	@JndiAutowired
	@NotNull
	public SmtpConfiguration smtpConfiguration;

	/**
	 * When null, a single unevaluated message is sent.
	 */
	public LoadDao dao;

	/**
	 * Empty-array defaults let the loops over recipients run when no addresses are set.
	 */
	@NotNull
	public String[] to = new String[0];
	public String[] copy = new String[0];
	public String[] hiddenCopy = new String[0];
	public String subject;
	@TextAreaEditor
	public String body;

	public Attachment[] attachments;

	@AdvancedProperty
	public String addressArrayDelimiter;
	@AdvancedProperty
	public String bodyArrayDelimiter;
	@AdvancedProperty
	public EmailListener[] emailListeners;

	@Autowired
	public void setEmailService(EmailService emailService) {
		this.emailService = emailService;
	}

	@Override
	public void executeHandler() {
		SessionBySmtp sessionBySmtp = new SessionBySmtp();
		Session session = sessionBySmtp.createSession(smtpConfiguration, debug);

		if (debug) {
			LOGGER.info("SMTP configuration info: " + smtpConfiguration.toString());
		}

		// Gives EmailService a non-null listener array.
		if (emailListeners == null) {
			emailListeners = new EmailListener[0];
		}

		final EmailSettings settings =  new EmailSettings(session, to, copy, hiddenCopy, subject, body, attachments,
				addressArrayDelimiter, bodyArrayDelimiter);
		// Built once and shared by every per-row message; subclasses add to them by overriding
		// getAttachmentModels.
		settings.setAttachmentModels(getAttachmentModels());

		if (dao != null) {
			sendMessagesWithDaoSettings(settings, emailListeners);
		} else {
			try {
				emailService.sendEmail(settings, smtpConfiguration, emailListeners);
			} catch (Throwable throwable) {
				handleException(throwable);
			}
		}
	}

	protected List<AttachmentModel> getAttachmentModels() {
		if (attachments == null) {
			return Collections.emptyList();
		}
		return Arrays.stream(attachments)
				.map(AttachmentModel::new)
				.collect(Collectors.toList());
	}

	/**
	 * Gathers into a set, so duplicates collapse, every entity column referenced by any recipient,
	 * the subject or the body. The DAO then loads exactly these columns.
	 */
	private Set<EntityColumn> getColumnsToLoad() {
		final Set<EntityColumn> entityColumns = new HashSet<>();
		for (String address : to) {
			List<EntityColumn> entityColumnsTo = ComplexColumnUtils.getEntityColumns(address);
			entityColumns.addAll(entityColumnsTo);
		}
		for (String ccUser : copy) {
			List<EntityColumn> entityColumnsCopy = ComplexColumnUtils.getEntityColumns(ccUser);
			entityColumns.addAll(entityColumnsCopy);
		}
		for (String bccUser : hiddenCopy) {
			List<EntityColumn> entityColumnsHiddenCopy = ComplexColumnUtils.getEntityColumns(bccUser);
			entityColumns.addAll(entityColumnsHiddenCopy);
		}
		entityColumns.addAll(ComplexColumnUtils.getEntityColumns(subject));
		entityColumns.addAll(ComplexColumnUtils.getEntityColumns(body));

		return entityColumns;
	}

	private void sendMessagesWithDaoSettings(EmailSettings settings, EmailListener[] listeners) {
		final List<TableRow> rows = dao.load(getColumnsToLoad());
		// An empty result is only warned about, and the stream below then sends nothing.
		if (rows.size() == 0) {
			logWarningOfZeroRows();
		}
		rows.stream()
				.map(rawRow -> modifyEmailSettingsForColumn(rawRow.getColumnToDataMap(), settings))
				.forEach(modifiedSettings -> {
					try {
						emailService.sendEmail(modifiedSettings, smtpConfiguration, listeners);
					} catch (Throwable throwable) {
						handleException(throwable);
					}
				});
	}

	/**
	 * Evaluates each recipient template against the row into new arrays of the same length, index
	 * by index. Subject and body come from the handler's fields rather than from settings, and a
	 * null subject stays null.
	 */
	private EmailSettings modifyEmailSettingsForColumn(Map<EntityColumn, Object> columnToDataMap, EmailSettings settings) {
		final String[] toModified = new String[settings.getTo().length];
		final String[] copyModified = new String[settings.getCopy().length];
		final String[] hiddenCopyModified = new String[settings.getHiddenCopy().length];

		for (int i = 0; i < settings.getTo().length; i++) {
			toModified[i] = ComplexColumnUtils.getEvaluatedColumnValue(settings.getTo()[i], columnToDataMap);
		}
		for (int i = 0; i < settings.getCopy().length; i++) {
			copyModified[i] = ComplexColumnUtils.getEvaluatedColumnValue(settings.getCopy()[i], columnToDataMap);
		}
		for (int i = 0; i < settings.getHiddenCopy().length; i++) {
			hiddenCopyModified[i] = ComplexColumnUtils.getEvaluatedColumnValue(settings.getHiddenCopy()[i], columnToDataMap);
		}

		return settings.getModified(toModified, copyModified, hiddenCopyModified,
				subject == null ? null : ComplexColumnUtils.getEvaluatedColumnValue(subject, columnToDataMap),
				ComplexColumnUtils.getEvaluatedColumnValue(body, columnToDataMap));
	}

	/**
	 * Only an EmailException reaches the listeners. Its event carries the sender from the
	 * configuration and the handler's unevaluated recipients, subject and body. Every failure is
	 * logged.
	 */
	private void handleException(Throwable exception) {
		if (exception instanceof EmailException && emailListeners != null) {
			EmailException e = (EmailException) exception;
			final FailEmailEvent failEvent = new FailEmailEvent(smtpConfiguration.from, Arrays.asList(to), Arrays.asList(copy),
					Arrays.asList(hiddenCopy), subject, body, e.getExceptionId());
			Arrays.asList(emailListeners).forEach(listener->listener.failSending(failEvent));
		}
		LOGGER.error("failed to send email", exception);
	}

	/**
	 * Lists the requested columns, one per line, by calling getColumnsToLoad again.
	 */
	private void logWarningOfZeroRows() {
		LOGGER.warn("Load DAO returned zero rows: no emails would be sent! Columns to load are:\n {} , TaskHandler context = {}",
				getColumnsToLoad().stream().map(EntityColumn::toString).collect(Collectors.joining("\n")),
				getContext());
	}
}
