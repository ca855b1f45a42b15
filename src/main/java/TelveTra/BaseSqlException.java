/*
 * Abstract processing error that keeps an integer error code and a SQL state string, which the
 * constructor takes from its second argument; each subclass converts itself into a standard
 * SQLException.
 */
package TelveTra;

import java.sql.SQLException;

public abstract class BaseSqlException extends ProcessingException {

    protected java.lang.String sqlState;
    protected int errorCode = 0;

    public BaseSqlException(int code, java.lang.String srcMessage, java.lang.String desc , java.lang.String srcModule , java.lang.Throwable srcEx) {

        super(srcModule, desc, srcEx);

        errorCode = code;

        sqlState = srcMessage;

    }

    public java.lang.String getSqlState() {

        return sqlState;

    }


    public abstract SQLException toSqlException();


}
