package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the xUtils ORM library (not served by any registry here): a query on one entity
 * class. Values go to SQLite as bound arguments, never into the SQL text.
 */
public class Selector {

	private final Class<?> entity;
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<String>();
	private String orderBy;

	private Selector(Class<?> entity) {
		this.entity = entity;
	}

	public static Selector from(Class<?> entity) {
		return new Selector(entity);
	}

	public Selector where(String column, String op, Object value) {
		return add("", column, op, value);
	}

	public Selector or(String column, String op, Object value) {
		return add(" OR ", column, op, value);
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = column + (desc ? " DESC" : " ASC");
		return this;
	}

	private Selector add(String join, String column, String op, Object value) {
		where.append(where.length() == 0 ? "" : join).append(column).append(' ').append(op).append(" ?");
		// A null value is bound here as the text "null", whereas xUtils writes IS NULL or IS NOT
		// NULL for it.
		args.add(String.valueOf(value));
		return this;
	}

	public Class<?> getEntityType() {
		return entity;
	}

	/** The WHERE clause without the keyword, or null when there is none. */
	public String getWhere() {
		return where.length() == 0 ? null : where.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}

	public String getOrderBy() {
		return orderBy;
	}
}
