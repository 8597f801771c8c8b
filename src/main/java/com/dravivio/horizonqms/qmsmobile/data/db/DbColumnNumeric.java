/*
 * Column declared NUMERIC when DbHelper builds a table or adds a column.
 */
package com.dravivio.horizonqms.qmsmobile.data.db;

public class DbColumnNumeric extends DbColumn {

    public DbColumnNumeric(String columnName){
        super(columnName);
    }

    @Override
    public String getColumnType(){return TYPE_NUMERIC;}
}
