/* Stand-in for the platform's PageObjectNotFoundException: no page object has the guid asked for. */
package ru.cg.webbpm.modules.webkit.beans;

public class PageObjectNotFoundException extends RuntimeException {

    public PageObjectNotFoundException(String guid) {
        super("Page object not found: " + guid);
    }
}
