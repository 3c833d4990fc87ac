/*
 * Holds a SQL statement and its argument array together, as given to the constructor.
 */
package com.n2.familycloud.db;

public class N2SQL {
	private String mSql;
	private String[] mArgs;
	public N2SQL(String sql,String[] args)
	{
		mSql = sql;
		mArgs = args;
	}
	public String getSql()
	{
		return mSql;
	}
	public String[] getArgs()
	{
		return mArgs;
	}
}
