package com.id10000.frame.afinal.db.table;

/*** sqlite 数据库主键 Id 类，继承 Property
 */
public class Id extends Property {
}
