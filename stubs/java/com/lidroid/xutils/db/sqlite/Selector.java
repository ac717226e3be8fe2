// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.Selector (not on Maven Central): a query on
// one entity's table; DbUtils.findAll runs it with its values as parameters.
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        this.where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        builder().and(columnName, op, value);
        return this;
    }

    public Selector expr(String expr) {
        builder().expr(expr);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE text (without the keyword), or null when there is no condition. */
    public String getWhereSql() {
        return where == null || where.getSql().length() == 0 ? null : where.getSql();
    }

    public String[] getWhereArgs() {
        return where == null ? new String[0] : where.getArgs();
    }

    private WhereBuilder builder() {
        if (where == null) {
            where = WhereBuilder.b();
        }
        return where;
    }
}
