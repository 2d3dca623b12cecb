/*
 * Builds queries that resolve a region code into three levels of region names or code1 values, for
 * one code1 or for a list of them.
 */
package com.id10000.db.sqlvalue;

public class RegionsSql {
    private static RegionsSql rsSql;
    
    public static RegionsSql getInstance(){
        if(rsSql == null){
            rsSql = new RegionsSql();
        }
        return rsSql;
    }
    
    public String getCityinfo(long code1){
    	// result1 looks up the first six characters of a.code plus '0000', result2 the first eight
    	// plus '00', and result3 the code itself. For 1122334455, result1 looks up 1122330000 and
    	// result2 looks up 1122334400. result1 is null when characters seven and eight are 00, and
    	// result2 is null when the code ends in 00.
    	String sql = "SELECT ( SELECT region FROM regionsTB WHERE code = substr(a.code, 1, 6) ||'0000' and code != substr(a.code, 1, 8) ||'00') as result1, " +
		"(SELECT region FROM regionsTB WHERE code = substr(a.code, 1, 8)||'00' and code != a.code) as result2, ( SELECT region FROM regionsTB WHERE code = a.code) as result3  FROM regionsTB AS a WHERE a.code1="+code1;
		return sql;
    }
    
    public String getCityinfos(String codes){
    	// codes is inserted as it is, as a comma-separated list of code1 values, and code1 is
    	// returned so each result row can be matched to its input.
    	String sql = "SELECT code1, ( SELECT region FROM regionsTB WHERE code = substr(a.code, 1, 6) ||'0000' and code != substr(a.code, 1, 8) ||'00') as result1, " +
		"(SELECT region FROM regionsTB WHERE code = substr(a.code, 1, 8)||'00' and code != a.code) as result2, ( SELECT region FROM regionsTB WHERE code = a.code) as result3  FROM regionsTB AS a WHERE a.code1 in ("+codes+")";
		return sql;
    }
    
    public String getCityinfos2(String codes){
    	// Same lookup, but it returns the code1 of each level instead of the region.
    	String sql = "SELECT code1, ( SELECT code1 FROM regionsTB WHERE code = substr(a.code, 1, 6) ||'0000' and code != substr(a.code, 1, 8) ||'00') as result1, " +
		"(SELECT code1 FROM regionsTB WHERE code = substr(a.code, 1, 8)||'00' and code != a.code) as result2, ( SELECT code1 FROM regionsTB WHERE code = a.code) as result3  FROM regionsTB AS a WHERE a.code1 in ("+codes+")";
		return sql;
    }
    
}
