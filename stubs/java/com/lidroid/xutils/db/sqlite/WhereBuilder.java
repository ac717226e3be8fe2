// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.WhereBuilder (not on Maven Central): builds
// a WHERE clause whose values are kept apart as parameters ("?").
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append(sql.length() == 0 ? null : "AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append(sql.length() == 0 ? null : "OR", columnName, op, value);
    }

    /** A raw expression from the caller, added as is. */
    public WhereBuilder expr(String expr) {
        sql.append(sql.length() == 0 ? "" : " ").append(expr);
        return this;
    }

    String getSql() {
        return sql.toString();
    }

    String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }

    private WhereBuilder append(String conj, String columnName, String op, Object value) {
        if (conj != null) {
            sql.append(' ').append(conj).append(' ');
        }
        sql.append('"').append(columnName).append("\" ");
        if (value == null && ("=".equals(op) || "==".equals(op))) {
            sql.append("IS NULL");
        } else if (value == null && ("!=".equals(op) || "<>".equals(op))) {
            sql.append("IS NOT NULL");
        } else {
            // xUtils 2 writes values into the SQL text itself and expands IN and BETWEEN operands;
            // this stub binds each value as one ? parameter.
            sql.append(op).append(" ?");
            args.add(toSqlValue(value));
        }
        return this;
    }

    /** Booleans are stored as 1/0, like the columns DbUtils writes. */
    static String toSqlValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return String.valueOf(value);
    }
}
