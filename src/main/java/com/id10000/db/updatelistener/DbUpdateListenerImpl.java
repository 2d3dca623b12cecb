/*
 * Migrates the app's SQLite schema when the database version rises, acting as the FinalDb upgrade
 * callback. onUpgrade either drops a fixed set of entity tables for versions below 42, or rebuilds
 * each entity's table and then runs data clean-ups keyed to old-version thresholds. A rebuild
 * renames the table to a temp table, recreates it from the entity class, and copies back only the
 * columns both tables share, all inside one transaction. Table existence is cached on the shared
 * TableInfo once a table is found. Two static helpers create indexes: one from annotated fields,
 * one with fixed msgTB and friendTB indexes.
 */
package com.id10000.db.updatelistener;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.id10000.db.entity.ApplyTypeEntity;
import com.id10000.db.entity.AttendanceRemindClockEntity;
import com.id10000.db.entity.AttendanceRemindEntity;
import com.id10000.db.entity.CallEntity;
import com.id10000.db.entity.CircleTrendsEetity;
import com.id10000.db.entity.CmdReadEntity;
import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.CompanyEntity;
import com.id10000.db.entity.CompanyNotice;
import com.id10000.db.entity.CompanyNoticeDetail;
import com.id10000.db.entity.CompanyNoticeHistory;
import com.id10000.db.entity.CompanyTrades;
import com.id10000.db.entity.CompanyTrendsEntity;
import com.id10000.db.entity.CustomerEntity;
import com.id10000.db.entity.CustomerMsgEntity;
import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.db.entity.FriendAddEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.GroupEntity;
import com.id10000.db.entity.IdNumberEntity;
import com.id10000.db.entity.MemoEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.MsgFailEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.entity.NetEntity;
import com.id10000.db.entity.NoticeEntity;
import com.id10000.db.entity.QueueEntity;
import com.id10000.db.entity.QueueValueEntity;
import com.id10000.db.entity.RegionsEntity;
import com.id10000.db.entity.SystemNoticeEntity;
import com.id10000.db.entity.UrlConfigEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.entity.VoteEntity;
import com.id10000.db.entity.WorkDetailEntity;
import com.id10000.db.entity.WorkEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.annotation.sqlite.Index;
import com.id10000.frame.afinal.db.sqlite.SqlBuilder;
import com.id10000.frame.afinal.db.table.Property;
import com.id10000.frame.afinal.db.table.TableInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Only the rebuild and index helpers catch and print their own exceptions; dropDb and the
 * db.delete calls are not wrapped, so their exceptions propagate out of onUpgrade.
 */
public class DbUpdateListenerImpl implements FinalDb.DbUpdateListener {
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignores non-positive versions, same-version or downgrade calls, and a null db; for
        // example oldVersion 50 with newVersion 50 returns without touching anything.
        if ((oldVersion <= 0) || (newVersion <= 0)
                || (oldVersion >= newVersion) || null == db) {
            return;
        }
        //旧版本直接删除表
        if (oldVersion < 42) {
            dropDb(db, CompanyBranchsEntity.class);
            dropDb(db, FriendEntity.class);
            dropDb(db, GroupEntity.class);
            dropDb(db, MsgEntity.class);
            dropDb(db, CompanyTrendsEntity.class);
            dropDb(db, CompanyEntity.class);
            dropDb(db, FriendAddEntity.class);
            dropDb(db, RegionsEntity.class);
            dropDb(db, CompanyTrades.class);
            dropDb(db, NoticeEntity.class);
            dropDb(db, CustomerEntity.class);
            dropDb(db, CustomerMsgEntity.class);
            dropDb(db, MsgViewEntity.class);
            dropDb(db, VoteEntity.class);
            dropDb(db, DiscussionUserEntity.class);
            dropDb(db, CompanyNotice.class);
            dropDb(db, CompanyNoticeDetail.class);
            dropDb(db, CompanyNoticeHistory.class);
            dropDb(db, UserEntity.class);
            dropDb(db, CallEntity.class);
            db.execSQL("DROP TABLE IF EXISTS dc_offlineTB");
        } else {
            // From 42 on, each entity table is rebuilt to match its current class, keeping data in
            // shared columns; tables that do not exist yet are skipped by upgradeTables.
            upgradeTables(db, CompanyBranchsEntity.class);
            upgradeTables(db, FriendEntity.class);
            upgradeTables(db, GroupEntity.class);
            upgradeTables(db, MsgEntity.class);
            upgradeTables(db, UserEntity.class);
            upgradeTables(db, DiscussionUserEntity.class);
            upgradeTables(db, CompanyTrendsEntity.class);
            upgradeTables(db, CompanyEntity.class);
            upgradeTables(db, FriendAddEntity.class);
            upgradeTables(db, NetEntity.class);
            upgradeTables(db, NoticeEntity.class);
            upgradeTables(db, IdNumberEntity.class);
            upgradeTables(db, CustomerEntity.class);
            upgradeTables(db, CustomerMsgEntity.class);
            upgradeTables(db, MsgViewEntity.class);
            upgradeTables(db, VoteEntity.class);
            upgradeTables(db, CompanyNotice.class);
            upgradeTables(db, CompanyNoticeDetail.class);
            upgradeTables(db, CompanyNoticeHistory.class);
            upgradeTables(db, UrlConfigEntity.class);
            upgradeTables(db, WorkEntity.class);
            upgradeTables(db, WorkDetailEntity.class);
            upgradeTables(db, ApplyTypeEntity.class);
            upgradeTables(db, MemoEntity.class);
            upgradeTables(db, AttendanceRemindClockEntity.class);
            upgradeTables(db, AttendanceRemindEntity.class);
            upgradeTables(db, CmdReadEntity.class);
            upgradeTables(db, MsgFailEntity.class);
            upgradeTables(db, CircleTrendsEetity.class);
            upgradeTables(db, CallEntity.class);
            upgradeTables(db, SystemNoticeEntity.class);
            upgradeTables(db, QueueEntity.class);
            upgradeTables(db, QueueValueEntity.class);

            // These checks are separate ifs, not else-ifs, so they stack: an old version of 44
            // runs all four blocks, one of 70 runs only the last. They run after the rebuilds, so
            // they act on already rebuilt tables.
            if (oldVersion < 45) {
                // NoticeEntity's table is dropped here even though it was rebuilt just above; the
                // two deletes remove rows matching the fixed fid and type values.
                dropDb(db, NoticeEntity.class); //删除提醒列表
                db.delete("friendTB", "fid='14' and type='9'", null);
                db.delete("msg_viewTB", "fid='14' and type='9'", null);
            }
            if (oldVersion < 51) {
                // Any version below 51 also falls into the below-58 block, which afterwards clears
                // msgTB entirely.
                updateMsgTBFid(db);
            }
            if (oldVersion < 58) {
                // Clears all rows but keeps the tables, so the rebuilt schemas stay in place.
                db.delete("msgTB", null, null);
                db.delete("msg_viewTB", null, null);
                db.delete("friendTB", null, null);
            }
            if (oldVersion < 75) {
                db.delete("discussionUserTB", null, null);
            }
        }
    }

    /**
     * Runs rename, create, copy and drop in one transaction; if any step throws, the exception is
     * printed and endTransaction rolls everything back, leaving the original table under its old
     * name. For example friendTB becomes friendTB_temp before a new friendTB is created.
     */
    private void upgradeTables(SQLiteDatabase db, Class<?> clazz) {
        TableInfo table = TableInfo.get(clazz);
        // A table that does not exist is neither created nor altered here.
        if (tableIsExist(db, TableInfo.get(clazz))) {
            try {
                db.beginTransaction();
                String tableName = table.getTableName();
                String tempTab = tableName + "_temp";
                String sql = "ALTER TABLE " + tableName + " RENAME TO " + tempTab;
                db.execSQL(sql); // 将原表改名为临时表
                sql = SqlBuilder.getCreatTableSQL(clazz);
                db.execSQL(sql); // 按照clazz创建新表

                // Must run after the new table is created because it compares both schemas; an
                // empty or null column list makes the INSERT invalid, so the whole rebuild rolls
                // back.
                String columns = getColumnNamesFromTemp(db, tableName, tempTab);
                sql = "INSERT INTO " + table.getTableName() + " (" + columns + ")  SELECT " + columns + " FROM " + tempTab;// 将临时表中的数据搬到新表中，并删除临时表
                db.execSQL(sql);
                // The temp table is dropped inside the same transaction, so a failure here also
                // restores the original table.
                db.execSQL("DROP TABLE IF EXISTS " + tempTab);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 获取两个表的相同字段的合集
     */
    private String getColumnNamesFromTemp(SQLiteDatabase db, String tableName, String temTab) {
        String columns = null;
        StringBuffer sb = new StringBuffer();
        Cursor c = null;
        Cursor cursor2 = null;
        try {
            List<String> nameList = new ArrayList<String>();
            c = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);

            if (null != c) {
                int columnIndex = c.getColumnIndex("name");
                if (-1 == columnIndex) {
                    return columns;
                }
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    String name_string = c.getString(columnIndex);
                    nameList.add(name_string);
                }
            }

            cursor2 = db.rawQuery("PRAGMA table_info(" + temTab + ")", null);
            if (null != cursor2) {
                int columnIndex2 = cursor2.getColumnIndex("name");
                if (-1 == columnIndex2) {
                    return columns;
                }

                // Column order follows the temp table, and only names also in the new table are
                // kept: new (id, uid, fid) and temp (id, uid, old) give "id,uid".
                for (cursor2.moveToFirst(); !cursor2.isAfterLast(); cursor2.moveToNext()) {
                    String name_string2 = cursor2.getString(columnIndex2);
                    if (nameList.contains(name_string2)) {
                        sb.append(name_string2 + ",");
                    }
                }
                // Removes the trailing comma, turning "id,uid," into "id,uid".
                if (sb.length() > 0 && (sb.lastIndexOf(",") == sb.length() - 1)) {
                    sb.replace(sb.length() - 1, sb.length(), "");
                }
            }
            columns = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // On an error the names gathered so far are returned instead of null.
            columns = sb.toString();
        } finally {
            if (c != null) {
                c.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }
        return columns;
    }

    /**
     * Answers whether the entity's table exists, checking sqlite_master unless an earlier check
     * already found it.
     */
    private boolean tableIsExist(SQLiteDatabase db, TableInfo table) {
        // The cached flag lives on the shared TableInfo, so a table found once is not queried
        // again.
        if (table.isCheckDatabese()) {
            return true;
        }
        Cursor cursor = null;
        try {
            // The table name is placed directly inside the SQL string literal.
            String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='" + table.getTableName() + "' ";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    // Only a positive result is cached; a missing table is queried again on every
                    // call.
                    table.setCheckDatabese(true);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Also reached when the query throws, so a failed lookup counts as a missing table.
        return false;
    }

    /**
     * 获取建索引语句
     *
     * @param clazz
     */
    public static void getCreatIndexSQL(SQLiteDatabase db, Class<?> clazz) {
        // Executes the index statements rather than returning them.
        TableInfo table = TableInfo.get(clazz); // 获取表信息
        Collection<Property> propertys = table.propertyMap.values();
        try {
            db.beginTransaction();
            // Each field annotated with Index gets an index named after its column; a column uid
            // on msgTB yields "create index IF NOT EXISTS uid_idx on msgTB(uid);".
            for (Property property : propertys) {
                if (property.getField().getAnnotation(Index.class) != null) {
                    // 创建索引语句
                    StringBuffer strIndexCreatorSQL = new StringBuffer();
                    strIndexCreatorSQL.append("create index IF NOT EXISTS ").append(property.getColumn() + "_idx on ")
                            .append(table.getTableName() + "(" + property.getColumn() + ");");
                    db.execSQL(strIndexCreatorSQL.toString()); // 创建索引
                }
            }
            // All indexes for the class commit together; if one statement throws, none of them
            // persist.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds fixed composite indexes on msgTB and friendTB in one transaction; IF NOT EXISTS makes
     * repeated calls harmless.
     */
    public static void getCreatIndexSQL(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("create index IF NOT EXISTS msgTB_fid_uid_code ON msgTB (fid, uid, code);");
            db.execSQL("create index IF NOT EXISTS msgTB_recordid_createtime ON msgTB (record_id ASC, createtime ASC);");
            db.execSQL("create index IF NOT EXISTS friendTB_isonline_spelling ON friendTB (isonline, spelling)");
            db.execSQL("create index IF NOT EXISTS friendTB_uid_type ON friendTB (uid, type);");
            db.execSQL("create index IF NOT EXISTS friendTB_uid_fidtype ON friendTB (uid,fid, type);");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    // 删除表
    public void dropDb(SQLiteDatabase db, Class<?> clazz) {
        // IF EXISTS lets this run on tables that were never created; it runs outside any
        // transaction, so each drop takes effect on its own.
        TableInfo table = TableInfo.get(clazz); // 获取表信息
        db.execSQL("DROP TABLE IF EXISTS " + table.getTableName());
    }

    /**
     * Sets each message's fid to the other party: if uid equals srcid the fid becomes dstid,
     * otherwise srcid. For uid 7, srcid 7 and dstid 9, fid becomes 9.
     */
    private void updateMsgTBFid(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select id,uid,srcid,dstid from msgTB", null);
        if (null != cursor) {
            try {
                db.beginTransaction();
                while (cursor.moveToNext()) {
                    long _id = cursor.getLong(0);
                    String uid = cursor.getString(1);
                    String srcId = cursor.getString(2);
                    String dstId = cursor.getString(3);
                    // A row with a null uid throws here, which is caught and rolls back every
                    // update made so far.
                    db.execSQL("update msgTB set fid=? where id=?", new Object[]{uid.equals(srcId) ? dstId : srcId, _id});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            // The cursor is closed only after the transaction ends, on both success and failure.
            cursor.close();
        }
    }
}
