/* Stand-in for the platform's LoadOptions: NonPageableLoadOptions plus offset and limit. */
package ru.cg.webbpm.modules.database.api.dao.option;

public class LoadOptions extends NonPageableLoadOptions {

    private Integer offset;
    private Integer limit;

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }
}
