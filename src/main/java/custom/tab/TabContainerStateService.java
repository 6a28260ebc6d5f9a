/*
 * Contract for storing the active tab heading and reading the last stored one back.
 */
package custom.tab;

public interface TabContainerStateService {
    void saveActiveTabHeading(String activeTabHeading);
    String getLastActiveTabHeading();
}
