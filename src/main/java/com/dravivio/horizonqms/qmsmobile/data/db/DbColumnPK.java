/*
 * Column declared INTEGER PRIMARY KEY AUTOINCREMENT, so isPrimary and isAutoIncrement return true.
 */
package com.dravivio.horizonqms.qmsmobile.data.db;

public class DbColumnPK extends DbColumn {

    public DbColumnPK(String columnName){
        super(columnName);
    }

    @Override
    public String getColumnType(){return TYPE_PK;}
}
