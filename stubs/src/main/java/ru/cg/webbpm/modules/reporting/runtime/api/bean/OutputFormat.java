/* Stand-in for the platform's OutputFormat: the file format a report is written in. */
package ru.cg.webbpm.modules.reporting.runtime.api.bean;

public enum OutputFormat {
    CSV
}
