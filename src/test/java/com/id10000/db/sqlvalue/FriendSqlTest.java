package com.id10000.db.sqlvalue;

import static org.junit.Assert.assertEquals;

import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 好友列表（friendTB）所用的查询，跑在真实的行上
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FriendSqlTest {

    private FinalDb db;

    @Before
    public void open() {
        db = FinalDb.create(RuntimeEnvironment.getApplication(), "friend-" + System.nanoTime() + ".db",
                false, 1, null);
        friend("u1", "a", "1", "g1", 10, 0, "zhang");
        friend("u1", "b", "2", "g1", 0, 7, "li");
        friend("u1", "c", "3", "g2", 10, 0, "chen");
        friend("u1", "d", "4", "0", 0, 0, "tao");
        friend("u1", "e", "5", "0", 0, 0, "wang");
        friend("u2", "f", "2", "g1", 10, 0, "zhao");
    }

    private void friend(String uid, String fid, String type, String gid, long branchid, int isonline,
                        String spelling) {
        FriendEntity f = new FriendEntity();
        f.setUid(uid);
        f.setFid(fid);
        f.setType(type);
        f.setGid(gid);
        f.setCoid(1);
        f.setBranchid(branchid);
        f.setIsonline(isonline);
        f.setSpelling(spelling);
        db.save(f);
    }

    private static String fids(List<FriendEntity> list) {
        StringBuilder sb = new StringBuilder();
        for (FriendEntity f : list) {
            sb.append(f.getFid());
        }
        return sb.toString();
    }

    @Test
    public void companyAndGroupListsTakeTheirTypes() {
        assertEquals("ca", fids(db.findAllBySql(FriendEntity.class, FriendSql.getInstance().findCompanyList("u1"))));
        assertEquals("cb", fids(db.findAllBySql(FriendEntity.class, FriendSql.getInstance().findGroupList("u1"))));
        assertEquals("d", fids(db.findAllBySql(FriendEntity.class, FriendSql.getInstance().findDiscussionList("u1"))));
    }

    @Test
    public void deletingAType5FriendMatchesTheTextColumn() {
        db.getDb().execSQL(FriendSql.getInstance().delFriend5("u1", "e"));
        assertEquals(4, db.findAllByWhere(FriendEntity.class, "uid='u1'").size());
    }
}
