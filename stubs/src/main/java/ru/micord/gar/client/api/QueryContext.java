/* Stand-in for the platform's GAR QueryContext: limit, display type, level range and filter of a search. */
package ru.micord.gar.client.api;

public class QueryContext {

    private int limit;
    private DisplayType displayType = DisplayType.FULL;
    private GarAddressLevel minLevel;
    private GarAddressLevel maxLevel;
    private String filter;

    public static QueryContext createContext() {
        return new QueryContext();
    }

    /** At most this many addresses; 0 for no limit. */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }

    public GarAddressLevel getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(GarAddressLevel minLevel) {
        this.minLevel = minLevel;
    }

    public GarAddressLevel getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(GarAddressLevel maxLevel) {
        this.maxLevel = maxLevel;
    }

    /** A text every found address must also contain; null for none. */
    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
