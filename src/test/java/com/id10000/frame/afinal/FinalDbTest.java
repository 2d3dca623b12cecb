package com.id10000.frame.afinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.id10000.db.entity.GroupEntity;
import com.id10000.db.entity.MemoEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.sqlvalue.MemoSql;
import com.id10000.frame.afinal.db.sqlite.DbModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FinalDbTest {

    private FinalDb db;

    @Before
    public void open() {
        db = FinalDb.create(RuntimeEnvironment.getApplication(), "finaldb-" + System.nanoTime() + ".db",
                false, 1, null);
    }

    private static GroupEntity group(String uid, String gid, String name) {
        GroupEntity g = new GroupEntity();
        g.setUid(uid);
        g.setGid(gid);
        g.setName(name);
        g.setOrderr("1");
        return g;
    }

    @Test
    public void entityIsSavedFoundUpdatedAndDeleted() {
        GroupEntity g = group("u1", "g1", "同事");
        assertTrue(db.saveBindId(g));
        assertTrue(g.getId() > 0);
        db.save(group("u1", "g2", "朋友"));
        db.save(group("u2", "g1", "别人的"));

        assertEquals("同事", db.findById(g.getId(), GroupEntity.class).getName());
        assertEquals(2, db.findAllByWhere(GroupEntity.class, "uid='u1'").size());
        List<GroupEntity> bySql = db.findAllBySql(GroupEntity.class, "select id,name from groupTB where gid='g2'");
        assertEquals(1, bySql.size());
        assertEquals("朋友", bySql.get(0).getName());
        assertNull(bySql.get(0).getUid());

        g.setName("新同事");
        db.update(g);
        assertEquals("新同事", db.findById(g.getId(), GroupEntity.class).getName());

        db.delete(g);
        assertNull(db.findById(g.getId(), GroupEntity.class));
        db.deleteByWhere(GroupEntity.class, "uid='u1'");
        assertEquals(1, db.findAll(GroupEntity.class).size());
    }

    @Test
    public void updateByWhereWritesOnlyTheFieldsThatAreSet() {
        db.save(group("u1", "g1", "同事"));
        db.save(group("u1", "g2", "朋友"));
        GroupEntity change = new GroupEntity();
        change.setOrderr("9");
        db.update(change, "uid='u1' and gid='g2'");

        List<GroupEntity> list = db.findAllByWhere(GroupEntity.class, "uid='u1'", "gid");
        assertEquals("1", list.get(0).getOrderr());
        assertEquals("9", list.get(1).getOrderr());
        assertEquals("朋友", list.get(1).getName());
        assertEquals("u1", list.get(1).getUid());
    }

    @Test
    public void tableIsMadeFromTheAnnotations() {
        db.checkTableExist(MsgViewEntity.class);
        Map<String, Integer> pk = new HashMap<String, Integer>();
        Map<String, String> type = new HashMap<String, String>();
        Cursor c = db.getDb().rawQuery("PRAGMA table_info(msg_viewTB)", null);
        while (c.moveToNext()) {
            pk.put(c.getString(c.getColumnIndex("name")), c.getInt(c.getColumnIndex("pk")));
            type.put(c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("type")));
        }
        c.close();
        assertEquals(Integer.valueOf(1), pk.get("id"));
        assertEquals("INTEGER", type.get("time"));
        assertEquals("TEXT", type.get("content"));
        assertTrue(pk.containsKey("guid"));
        assertFalse(pk.containsKey("timeString"));
        assertFalse(pk.containsKey("contentSpanner"));
        assertFalse(pk.containsKey("CREATOR"));

        DbModel index = db.findDbModelBySQL(
                "select count(*) as n from sqlite_master where type='index' and tbl_name='msg_viewTB' and sql like '%(time)%'");
        assertEquals(1, index.getInt("n"));
    }

    @Test
    public void transientFieldIsNotStoredAndTextColumnsMatchNumbers() {
        MsgViewEntity mv = new MsgViewEntity();
        mv.setUid("u1");
        mv.setFid("f1");
        mv.setType("5");
        mv.setContent("你好");
        mv.setTimeString("12:00");
        db.saveBindId(mv);

        MsgViewEntity back = db.findById(mv.getId(), MsgViewEntity.class);
        assertEquals("你好", back.getContent());
        assertNull(back.getTimeString());
        assertEquals(1, db.findAllByWhere(MsgViewEntity.class, "type=5").size());
    }

    @Test
    public void dbModelReadsRowsAndTreatsNullAsZero() {
        db.checkTableExist(MemoEntity.class);
        assertNull(db.findDbModelBySQL("select * from MemoTB"));
        DbModel max = db.findDbModelBySQL(MemoSql.getInstance().getMaxTime("u1"));
        assertNotNull(max);
        assertEquals(0L, max.getLong("time"));
        assertNull(max.getString("time"));

        MemoEntity m = new MemoEntity();
        m.setUid("u1");
        m.setUpdate_time(1400000000000L);
        db.save(m);
        assertEquals(1400000000000L, db.findDbModelBySQL(MemoSql.getInstance().getMaxTime("u1")).getLong("time"));
        assertEquals(1, db.findDbModelListBySQL("select uid from MemoTB").size());
    }
}
