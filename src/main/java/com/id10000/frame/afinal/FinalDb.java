package com.id10000.frame.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.id10000.frame.afinal.db.sqlite.CursorUtils;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.afinal.db.sqlite.SqlBuilder;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.afinal.db.table.KeyValue;
import com.id10000.frame.afinal.db.table.TableInfo;
import com.id10000.frame.afinal.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/*** sqlite 数据库操作：实体的增删改查，表在第一次使用实体类时按注解创建
 */
public class FinalDb {

    private static final String TAG = "FinalDb";

    private static HashMap<String, FinalDb> daoMap = new HashMap<String, FinalDb>();

    private SQLiteDatabase db;
    private DaoConfig config;
    /**
     * 本库中已确认存在的表
     */
    private final HashSet<String> checkedTables = new HashSet<String>();

    private FinalDb(DaoConfig config) {
        if (config == null) {
            throw new DbException("daoConfig is null");
        }
        if (config.getContext() == null) {
            throw new DbException("android context is null");
        }
        Context context = config.getContext().getApplicationContext();
        if (context == null) {
            context = config.getContext();
        }
        this.db = new SqliteDbHelper(context, config.getDbName(), config.getDbVersion(),
                config.getDbUpdateListener()).getWritableDatabase();
        this.config = config;
    }

    private synchronized static FinalDb getInstance(DaoConfig daoConfig) {
        FinalDb dao = daoMap.get(daoConfig.getDbName());
        if (dao == null) {
            dao = new FinalDb(daoConfig);
            daoMap.put(daoConfig.getDbName(), dao);
        }
        return dao;
    }

    /**
     * 打开默认数据库（{@link DaoConfig#DEFAULT_DB_NAME}），已打开过则返回同一个
     */
    public static FinalDb create(Context context) {
        DaoConfig config = new DaoConfig();
        config.setContext(context);
        return create(config);
    }

    public static FinalDb create(Context context, boolean isDebug) {
        DaoConfig config = new DaoConfig();
        config.setContext(context);
        config.setDebug(isDebug);
        return create(config);
    }

    public static FinalDb create(Context context, String dbName) {
        DaoConfig config = new DaoConfig();
        config.setContext(context);
        config.setDbName(dbName);
        return create(config);
    }

    /**
     * @param dbVersion        数据库版本，高于库中版本时由 dbUpdateListener 升级（为空则删除所有表）
     * @param dbUpdateListener 升级监听
     */
    public static FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
                                 DbUpdateListener dbUpdateListener) {
        DaoConfig config = new DaoConfig();
        config.setContext(context);
        config.setDbName(dbName);
        config.setDebug(isDebug);
        config.setDbVersion(dbVersion);
        config.setDbUpdateListener(dbUpdateListener);
        return create(config);
    }

    public static FinalDb create(DaoConfig daoConfig) {
        return getInstance(daoConfig);
    }

    /**
     * 保存数据库，速度要比save快
     */
    public void save(Object entity) {
        checkTableExist(entity.getClass());
        exeSqlInfo(SqlBuilder.buildInsertSql(entity));
    }

    /**
     * 保存数据到数据库<br />
     * <b>注意：</b><br />
     * 保存成功后，entity的主键将被赋值（或更新）为数据库的主键， 只针对自增长的id有效
     *
     * @return ture： 保存成功 false:保存失败
     */
    public boolean saveBindId(Object entity) {
        checkTableExist(entity.getClass());
        List<KeyValue> entityKvList = SqlBuilder.getSaveKeyValueListByEntity(entity);
        if (entityKvList != null && entityKvList.size() > 0) {
            TableInfo tf = TableInfo.get(entity.getClass());
            ContentValues cv = new ContentValues();
            insertContentValues(entityKvList, cv);
            debugSql("INSERT INTO " + tf.getTableName() + " " + cv);
            long id = db.insert(tf.getTableName(), null, cv);
            if (id == -1) {
                return false;
            }
            tf.getId().setValue(entity, id);
            return true;
        }
        return false;
    }

    private void insertContentValues(List<KeyValue> list, ContentValues cv) {
        for (KeyValue kv : list) {
            Object value = kv.getValue();
            if (value == null) {
                cv.putNull(kv.getKey());
            } else if (value instanceof Integer) {
                cv.put(kv.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                cv.put(kv.getKey(), (Long) value);
            } else if (value instanceof Short) {
                cv.put(kv.getKey(), (Short) value);
            } else if (value instanceof Byte) {
                cv.put(kv.getKey(), (Byte) value);
            } else if (value instanceof Float) {
                cv.put(kv.getKey(), (Float) value);
            } else if (value instanceof Double) {
                cv.put(kv.getKey(), (Double) value);
            } else if (value instanceof byte[]) {
                cv.put(kv.getKey(), (byte[]) value);
            } else {
                cv.put(kv.getKey(), value.toString());
            }
        }
    }

    /**
     * 按主键更新，值为 null 的字段不更新
     */
    public void update(Object entity) {
        checkTableExist(entity.getClass());
        exeSqlInfo(SqlBuilder.getUpdateSqlAsSqlInfo(entity));
    }

    /**
     * 按条件更新，值为 null 的字段不更新
     *
     * @param strWhere 条件为空的时候，将会更新所有的数据
     */
    public void update(Object entity, String strWhere) {
        checkTableExist(entity.getClass());
        exeSqlInfo(SqlBuilder.getUpdateSqlAsSqlInfo(entity, strWhere));
    }

    /**
     * 删除数据（按实体的主键）
     */
    public void delete(Object entity) {
        checkTableExist(entity.getClass());
        exeSqlInfo(SqlBuilder.buildDeleteSql(entity));
    }

    public void deleteById(Class<?> clazz, Object id) {
        checkTableExist(clazz);
        exeSqlInfo(SqlBuilder.buildDeleteSql(clazz, id));
    }

    /**
     * @param strWhere 条件为空的时候 将会删除所有的数据
     */
    public void deleteByWhere(Class<?> clazz, String strWhere) {
        checkTableExist(clazz);
        String sql = SqlBuilder.buildDeleteSql(clazz, strWhere);
        debugSql(sql);
        db.execSQL(sql);
    }

    /**
     * 条件中的 ? 依次取 whereArgs 的值
     */
    public void deleteByWhere(Class<?> clazz, String strWhere, String[] whereArgs) {
        checkTableExist(clazz);
        String sql = SqlBuilder.buildDeleteSql(clazz, strWhere);
        debugSql(sql);
        db.execSQL(sql, whereArgs);
    }

    /**
     * 删除表的所有数据
     */
    public void deleteAll(Class<?> clazz) {
        checkTableExist(clazz);
        String sql = SqlBuilder.buildDeleteSql(clazz, (String) null);
        debugSql(sql);
        db.execSQL(sql);
    }

    /**
     * 删除指定的表
     */
    public void dropTable(Class<?> clazz) {
        TableInfo table = TableInfo.get(clazz);
        String sql = "DROP TABLE IF EXISTS " + table.getTableName();
        debugSql(sql);
        db.execSQL(sql);
        table.setCheckDatabese(false);
        checkedTables.remove(table.getTableName());
    }

    /**
     * 删除所有数据表
     */
    public void dropDb() {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                db.execSQL("DROP TABLE " + cursor.getString(0));
            }
            cursor.close();
        }
        checkedTables.clear();
    }

    public void exeSqlInfo(SqlInfo sqlInfo) {
        if (sqlInfo != null) {
            debugSql(sqlInfo.getSql());
            Object[] args = sqlInfo.getBindArgsAsArray();
            if (args != null) {
                db.execSQL(sqlInfo.getSql(), args);
            } else {
                db.execSQL(sqlInfo.getSql());
            }
        } else {
            Log.e(TAG, "sava error:sqlInfo is null");
        }
    }

    /**
     * 根据主键查找数据
     */
    public <T> T findById(Object id, Class<T> clazz) {
        checkTableExist(clazz);
        SqlInfo sqlInfo = SqlBuilder.getSelectSqlAsSqlInfo(clazz, id);
        debugSql(sqlInfo.getSql());
        Cursor cursor = db.rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgsAsStringArray());
        try {
            if (cursor.moveToNext()) {
                return CursorUtils.getEntity(cursor, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return null;
    }

    public <T> List<T> findAll(Class<T> clazz) {
        checkTableExist(clazz);
        return findAllBySql(clazz, SqlBuilder.getSelectSQL(clazz));
    }

    /**
     * @param orderBy 排序的字段
     */
    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        checkTableExist(clazz);
        return findAllBySql(clazz, SqlBuilder.getSelectSQL(clazz) + " ORDER BY " + orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        checkTableExist(clazz);
        return findAllBySql(clazz, SqlBuilder.getSelectSQLByWhere(clazz, strWhere));
    }

    /**
     * @param orderBy 排序字段
     */
    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
        checkTableExist(clazz);
        return findAllBySql(clazz, SqlBuilder.getSelectSQLByWhere(clazz, strWhere) + " ORDER BY " + orderBy);
    }

    /**
     * 条件中的 ? 依次取 whereArgs 的值
     */
    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String[] whereArgs) {
        return findAllByWhere(clazz, strWhere, whereArgs, null);
    }

    /**
     * @param orderBy 排序字段，为 null 时不排序
     */
    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String[] whereArgs, String orderBy) {
        checkTableExist(clazz);
        String strSQL = SqlBuilder.getSelectSQLByWhere(clazz, strWhere);
        return findAllBySql(clazz, orderBy == null ? strSQL : strSQL + " ORDER BY " + orderBy, whereArgs);
    }

    /**
     * 按 SQL 查出实体列表，结果列按列名对应到实体的字段；出错时返回 null
     */
    public <T> List<T> findAllBySql(Class<T> clazz, String strSQL) {
        return findAllBySql(clazz, strSQL, null);
    }

    private <T> List<T> findAllBySql(Class<T> clazz, String strSQL, String[] selectionArgs) {
        checkTableExist(clazz);
        debugSql(strSQL);
        Cursor cursor = db.rawQuery(strSQL, selectionArgs);
        try {
            List<T> list = new ArrayList<T>();
            while (cursor.moveToNext()) {
                T t = CursorUtils.getEntity(cursor, clazz);
                list.add(t);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * 按 SQL 查出第一行，没有结果时返回 null
     */
    public DbModel findDbModelBySQL(String strSQL) {
        debugSql(strSQL);
        Cursor cursor = db.rawQuery(strSQL, null);
        try {
            if (cursor.moveToNext()) {
                return CursorUtils.getDbModel(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public List<DbModel> findDbModelListBySQL(String strSQL) {
        debugSql(strSQL);
        Cursor cursor = db.rawQuery(strSQL, null);
        List<DbModel> dbModelList = new ArrayList<DbModel>();
        try {
            while (cursor.moveToNext()) {
                dbModelList.add(CursorUtils.getDbModel(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return dbModelList;
    }

    /**
     * 表不存在时按实体类创建表和 @Index 索引
     */
    public void checkTableExist(Class<?> clazz) {
        TableInfo table = TableInfo.get(clazz);
        if (!tableIsExist(table)) {
            String sql = SqlBuilder.getCreatTableSQL(clazz);
            debugSql(sql);
            db.execSQL(sql);
            for (String indexSql : SqlBuilder.getCreatIndexSQL(clazz)) {
                debugSql(indexSql);
                db.execSQL(indexSql);
            }
            checkedTables.add(table.getTableName());
            table.setCheckDatabese(true);
        }
    }

    public boolean tableIsExist(TableInfo table) {
        if (checkedTables.contains(table.getTableName())) {
            return true;
        }
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name =?";
            debugSql(sql);
            cursor = db.rawQuery(sql, new String[]{table.getTableName()});
            if (cursor != null && cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    checkedTables.add(table.getTableName());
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
        return false;
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    private void debugSql(String sql) {
        if (config != null && config.isDebug()) {
            Log.d("Debug SQL", ">>>>>>  " + sql);
        }
    }

    public static class DaoConfig {
        /**
         * 应用的数据库，create(Context) 打开的就是它
         */
        public static final String DEFAULT_DB_NAME = "id10000.db";

        private Context mContext = null;
        private String mDbName = DEFAULT_DB_NAME;
        private boolean debug = false;
        private DbUpdateListener dbUpdateListener;
        private int dbVersion = 1;

        public Context getContext() {
            return mContext;
        }

        public void setContext(Context context) {
            this.mContext = context;
        }

        public String getDbName() {
            return mDbName;
        }

        public void setDbName(String dbName) {
            this.mDbName = dbName;
        }

        public boolean isDebug() {
            return debug;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        public DbUpdateListener getDbUpdateListener() {
            return dbUpdateListener;
        }

        public void setDbUpdateListener(DbUpdateListener dbUpdateListener) {
            this.dbUpdateListener = dbUpdateListener;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }

    class SqliteDbHelper extends SQLiteOpenHelper {

        private DbUpdateListener mDbUpdateListener;

        public SqliteDbHelper(Context context, String name, int version, DbUpdateListener dbUpdateListener) {
            super(context, name, null, version);
            this.mDbUpdateListener = dbUpdateListener;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * 有升级监听时交给它；没有时删除所有表，之后按实体类重新建表
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (mDbUpdateListener != null) {
                mDbUpdateListener.onUpgrade(db, oldVersion, newVersion);
            } else {
                Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        db.execSQL("DROP TABLE " + cursor.getString(0));
                    }
                    cursor.close();
                }
            }
        }
    }

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
