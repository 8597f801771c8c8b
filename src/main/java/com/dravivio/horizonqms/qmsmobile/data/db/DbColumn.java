/*
 * Describes one table column by name and SQL type for the DDL that DbHelper generates; subclasses
 * override getColumnType, and the base class itself yields TEXT.
 */
package com.dravivio.horizonqms.qmsmobile.data.db;

public class DbColumn {

    // supported data types
    public static final String TYPE_TEXT = "TEXT";
    public static final String TYPE_NUMERIC = "NUMERIC";
    /**
     * Shares the NUMERIC string, so boolean columns are declared NUMERIC in SQL.
     */
    public static final String TYPE_BOOLEAN = "NUMERIC";
    public static final String TYPE_TIMESTAMP = "TIMESTAMP";
    public static final String TYPE_PK = "INTEGER PRIMARY KEY AUTOINCREMENT";

    protected String columnName;

    public DbColumn(String columnName){
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    // data Type
    public String getColumnType(){return TYPE_TEXT;}

    public boolean isPrimary(){
        // Compares by reference, so it holds when getColumnType returns the TYPE_PK constant
        // itself, as DbColumnPK does.
        return getColumnType() == TYPE_PK;
    }

    public boolean isAutoIncrement(){
        return isPrimary();
    }

    @Override
    public String toString() {
        return getColumnName();
    }
}
