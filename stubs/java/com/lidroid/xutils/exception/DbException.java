// Stand-in for xUtils 2's com.lidroid.xutils.exception.DbException (xUtils 2 is not on Maven
// Central): the checked exception of DbUtils.
package com.lidroid.xutils.exception;

/**
 * In xUtils 2 this class extends its BaseException and also takes a message; here it extends
 * Exception and takes only a cause.
 */
public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
