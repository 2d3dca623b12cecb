package com.id10000.db.sqlvalue;

import static org.junit.Assert.assertEquals;

import com.id10000.db.entity.MsgViewEntity;
import com.id10000.frame.afinal.FinalDb;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 消息列表（msg_viewTB）所用的查询，跑在真实的行上
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MsgViewSqlTest {

    private FinalDb db;

    @Before
    public void open() {
        db = FinalDb.create(RuntimeEnvironment.getApplication(), "msgview-" + System.nanoTime() + ".db",
                false, 1, null);
    }

    private void view(String uid, String fid, String type, int sort, long time, int unview) {
        MsgViewEntity mv = new MsgViewEntity();
        mv.setUid(uid);
        mv.setFid(fid);
        mv.setType(type);
        mv.setSort(sort);
        mv.setTime(time);
        mv.setUnview(unview);
        mv.setUnview2(unview);
        mv.setName(fid);
        db.save(mv);
    }

    /**
     * 好友表只需 uid、fid 两列
     */
    private void friend(String uid, String fid) {
        db.getDb().execSQL("CREATE TABLE IF NOT EXISTS friendTB (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, fid TEXT)");
        db.getDb().execSQL("INSERT INTO friendTB (uid, fid) VALUES (?, ?)", new Object[]{uid, fid});
    }

    @Test
    public void listShowsOneRowPerConversationPinnedFirstThenNewest() {
        view("u1", "a", "2", 0, 100, 1);
        view("u1", "b", "2", 0, 300, 0);
        view("u1", "c", "4", 1, 50, 0);
        view("u1", "b", "2", 0, 200, 0);
        view("u2", "d", "2", 5, 999, 0);

        List<MsgViewEntity> list = db.findAllBySql(MsgViewEntity.class, MsgViewSql.getInstance().selectMsgViewL("u1"));
        assertEquals(3, list.size());
        assertEquals("c", list.get(0).getFid());
        assertEquals("b", list.get(1).getFid());
        assertEquals("a", list.get(2).getFid());
    }

    @Test
    public void readingAConversationClearsOnlyItsUnreadCount() {
        view("u1", "a", "2", 0, 100, 3);
        view("u1", "a", "4", 0, 100, 2);
        db.getDb().execSQL(MsgViewSql.getInstance().updateHasView("u1", "a", "2"));

        assertEquals(0, db.findDbModelBySQL(MsgViewSql.getInstance().selectUnview("u1", "a", "2")).getInt("unview"));
        assertEquals(2, db.findDbModelBySQL(MsgViewSql.getInstance().selectUnview("u1", "a", "4")).getInt("unview"));
    }

    @Test
    public void conversationsWithPeopleNoLongerFriendsAreRemoved() {
        friend("u1", "a");
        view("u1", "a", "2", 0, 100, 0);
        view("u1", "gone", "2", 0, 100, 0);
        db.getDb().execSQL(MsgViewSql.getInstance().deleteUnFMsg("u1"));

        List<MsgViewEntity> left = db.findAllByWhere(MsgViewEntity.class, "uid='u1'");
        assertEquals(1, left.size());
        assertEquals("a", left.get(0).getFid());
    }
}
