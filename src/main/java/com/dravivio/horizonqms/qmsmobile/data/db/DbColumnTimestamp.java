/*
 * Column declared with the SQL type TIMESTAMP when DbHelper generates its DDL.
 */
package com.dravivio.horizonqms.qmsmobile.data.db;

public class DbColumnTimestamp extends DbColumn {

    public DbColumnTimestamp(String columnName){
        super(columnName);
    }

    @Override
    public String getColumnType(){return TYPE_TIMESTAMP;}
}
