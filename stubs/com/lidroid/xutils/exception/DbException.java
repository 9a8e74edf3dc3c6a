package com.lidroid.xutils.exception;

/**
 * Stand-in for the xUtils ORM library (not served by any registry here): the checked error of
 * every DbUtils call that touches the database.
 */
public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
