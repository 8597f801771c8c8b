/*
 * Column declared with TYPE_BOOLEAN, which DbHelper writes into the DDL as NUMERIC.
 */
package com.dravivio.horizonqms.qmsmobile.data.db;

public class DbColumnBoolean extends DbColumn {

    public DbColumnBoolean(String columnName){
        super(columnName);
    }

    @Override
    public String getColumnType(){return TYPE_BOOLEAN;}
}
