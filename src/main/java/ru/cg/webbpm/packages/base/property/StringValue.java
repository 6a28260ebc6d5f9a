/*
 * A source of a string value that callers read on demand through get.
 */
package ru.cg.webbpm.packages.base.property;

public interface StringValue {
    String get();
}
