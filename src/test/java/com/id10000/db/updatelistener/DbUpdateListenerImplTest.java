package com.id10000.db.updatelistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.id10000.frame.afinal.db.table.TableInfo;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DbUpdateListenerImplTest {

    /** TableInfo remembers tables it has seen in other tests' databases: forget them */
    @Before
    public void forgetTables() throws Exception {
        Field map = TableInfo.class.getDeclaredField("tableInfoMap");
        map.setAccessible(true);
        ((Map<?, ?>) map.get(null)).clear();
    }

    /**
     * 写一个旧版本的库：friendTB 只有几列，另有消息表和 groupTB、noticeTB、discussionUserTB、dc_offlineTB
     */
    private static String oldDatabase(int version) {
        Context context = RuntimeEnvironment.getApplication();
        String name = "old-" + version + "-" + System.nanoTime() + ".db";
        SQLiteDatabase old = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE friendTB (id INTEGER PRIMARY KEY AUTOINCREMENT, uid, fid, nickname, type)");
        old.execSQL("INSERT INTO friendTB (uid, fid, nickname, type) VALUES ('u1', 'f1', '老王', '2')");
        old.execSQL("CREATE TABLE msgTB (id INTEGER PRIMARY KEY AUTOINCREMENT, uid, srcid, dstid, fid)");
        old.execSQL("INSERT INTO msgTB (uid, srcid, dstid) VALUES ('u1', 'u1', 'f1')");
        old.execSQL("CREATE TABLE msg_viewTB (id INTEGER PRIMARY KEY AUTOINCREMENT, uid, fid, type)");
        old.execSQL("INSERT INTO msg_viewTB (uid, fid, type) VALUES ('u1', 'f1', '2')");
        old.execSQL("CREATE TABLE groupTB (id INTEGER PRIMARY KEY AUTOINCREMENT, uid, gid, name)");
        old.execSQL("INSERT INTO groupTB (uid, gid, name) VALUES ('u1', 'g1', '同事')");
        old.execSQL("CREATE TABLE noticeTB (id INTEGER PRIMARY KEY AUTOINCREMENT, uid, fid, type)");
        old.execSQL("CREATE TABLE discussionUserTB (id INTEGER PRIMARY KEY AUTOINCREMENT, did, fid)");
        old.execSQL("INSERT INTO discussionUserTB (did, fid) VALUES ('d1', 'f1')");
        old.execSQL("CREATE TABLE dc_offlineTB (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        old.setVersion(version);
        old.close();
        return name;
    }

    private static FinalDb openAt80(String name) {
        return FinalDb.create(RuntimeEnvironment.getApplication(), name, false, 80, new DbUpdateListenerImpl());
    }

    private static Set<String> tables(FinalDb db) {
        Set<String> names = new HashSet<String>();
        Cursor c = db.getDb().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    private static long count(FinalDb db, String table) {
        return db.findDbModelBySQL("select count(*) as n from " + table).getLong("n");
    }

    @Test
    public void recentDatabaseGetsTheNewColumnsAndKeepsItsRows() {
        FinalDb db = openAt80(oldDatabase(76));
        assertEquals(80, db.getDb().getVersion());

        Set<String> columns = new HashSet<String>();
        Cursor c = db.getDb().rawQuery("PRAGMA table_info(friendTB)", null);
        while (c.moveToNext()) {
            columns.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        assertTrue(columns.contains("markname"));
        assertTrue(columns.contains("spelling"));

        List<FriendEntity> friends = db.findAllByWhere(FriendEntity.class, "uid='u1'");
        assertEquals(1, friends.size());
        assertEquals("老王", friends.get(0).getNickname());
        assertEquals(1, count(db, "groupTB"));
        assertEquals(1, count(db, "discussionUserTB"));
        assertEquals(1, count(db, "msgTB"));
        assertTrue(tables(db).contains("noticeTB"));
    }

    @Test
    public void version44ClearsFriendsAndDropsNotices() {
        FinalDb db = openAt80(oldDatabase(44));
        assertFalse(tables(db).contains("noticeTB"));
        assertEquals(0, count(db, "friendTB"));
        assertEquals(0, count(db, "msgTB"));
        assertEquals(0, count(db, "msg_viewTB"));
        assertEquals(0, count(db, "discussionUserTB"));
        assertEquals(1, count(db, "groupTB"));
    }

    @Test
    public void versionBefore42DropsTheOldTables() {
        FinalDb db = openAt80(oldDatabase(30));
        Set<String> names = tables(db);
        assertFalse(names.contains("friendTB"));
        assertFalse(names.contains("groupTB"));
        assertFalse(names.contains("dc_offlineTB"));

        FriendEntity f = new FriendEntity();
        f.setUid("u1");
        f.setFid("f2");
        db.save(f);
        assertEquals(1, db.findAllByWhere(FriendEntity.class, "uid='u1'").size());
    }
}
