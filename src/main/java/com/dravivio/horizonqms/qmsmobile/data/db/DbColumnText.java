/*
 * Column declared TEXT, the same type the base DbColumn already returns.
 */
package com.dravivio.horizonqms.qmsmobile.data.db;

public class DbColumnText extends DbColumn {

    public DbColumnText(String columnName){
        super(columnName);
    }

    @Override
    public String getColumnType(){return TYPE_TEXT;}
}
