/* Stand-in for the platform's DslProvider: jOOQ contexts (PostgreSQL dialect) over the configured data source; every data source name, and null, resolves to the default one. */
package ru.cg.webbpm.modules.database.api.provider;

import javax.sql.DataSource;

import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;
import org.springframework.stereotype.Component;

@Component
public class DslProvider {

    static {
        System.setProperty("org.jooq.no-logo", "true");
        System.setProperty("org.jooq.no-tips", "true");
    }

    private final DSLContext dslContext;

    /** Statements join the Spring transaction that is open on the data source, if any. */
    @Autowired
    public DslProvider(DataSource dataSource) {
        DataSource transactionAware = dataSource instanceof TransactionAwareDataSourceProxy
                ? dataSource : new TransactionAwareDataSourceProxy(dataSource);
        this.dslContext = DSL.using(transactionAware, SQLDialect.POSTGRES);
    }

    public DSLContext getDslContext(String datasourceJndiName) {
        return dslContext;
    }
}
