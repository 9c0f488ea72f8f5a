// Stand-in for xUtils 2 DbException: written from this app's callers.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(Throwable cause) {
		super(cause);
	}
}
