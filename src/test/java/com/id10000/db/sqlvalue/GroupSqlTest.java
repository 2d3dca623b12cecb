package com.id10000.db.sqlvalue;

import static org.junit.Assert.assertEquals;

import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.db.entity.GroupEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 好友列表的分组页和公司页（groupTB、company_branchTB 连 friendTB 计数）所用的查询
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupSqlTest {

    private FinalDb db;

    @Before
    public void open() {
        db = FinalDb.create(RuntimeEnvironment.getApplication(), "group-" + System.nanoTime() + ".db",
                false, 1, null);
        db.getDb().execSQL("CREATE TABLE friendTB (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, fid TEXT,"
                + " type TEXT, gid TEXT, branchid INTEGER)");
        friend("u1", "a", "1", "0", 10);
        friend("u1", "b", "2", "g1", 0);
        friend("u1", "c", "3", "g2", 10);
        friend("u1", "d", "2", "g2", 0);
        friend("u2", "e", "2", "g1", 10);
    }

    private void friend(String uid, String fid, String type, String gid, long branchid) {
        db.getDb().execSQL("INSERT INTO friendTB (uid, fid, type, gid, branchid) VALUES (?, ?, ?, ?, ?)",
                new Object[]{uid, fid, type, gid, branchid});
    }

    private void group(String uid, String gid, String name) {
        GroupEntity g = new GroupEntity();
        g.setUid(uid);
        g.setGid(gid);
        g.setName(name);
        db.save(g);
    }

    @Test
    public void groupsCountTheirFriendsNewestGroupFirst() {
        group("u1", "g1", "同学");
        group("u1", "g2", "同事");
        group("u1", "g3", "空组");
        group("u2", "g1", "别人的");

        List<DbModel> groups = db.findDbModelListBySQL(GroupSql.getInstance().findGroups("u1"));
        assertEquals(3, groups.size());
        assertEquals("g3", groups.get(0).getString("gid"));
        assertEquals(0, groups.get(0).getInt("count"));
        assertEquals("同事", groups.get(1).getString("name"));
        assertEquals(2, groups.get(1).getInt("count"));
        assertEquals(1, groups.get(2).getInt("count"));

        db.getDb().execSQL(GroupSql.getInstance().editName("u1", "g3", "老乡's"));
        db.getDb().execSQL(GroupSql.getInstance().delGroup("u1", "g1"));
        List<GroupEntity> left = db.findAllByWhere(GroupEntity.class, "uid='u1'", "gid");
        assertEquals(2, left.size());
        assertEquals("老乡's", left.get(1).getName());
    }

    @Test
    public void branchesCountTheirCompanyMembers() {
        for (long branchid : new long[]{10, 20}) {
            CompanyBranchsEntity branch = new CompanyBranchsEntity();
            branch.setBranchid(branchid);
            branch.setCoid(1);
            branch.setPid(branchid == 10 ? 0 : 10);
            branch.setName("部门" + branchid);
            db.save(branch);
        }
        List<DbModel> branches = db.findDbModelListBySQL(CompanyBranchsSql.getInstance().findbranchs(1, "u1"));
        assertEquals(2, branches.size());
        assertEquals(10, branches.get(0).getLong("branchid"));
        assertEquals(2, branches.get(0).getInt("count"));
        assertEquals(0, branches.get(1).getInt("count"));
        assertEquals(2, db.findDbModelBySQL(CompanyBranchsSql.getInstance().findCompanyBranchCount(1)).getInt("count"));
    }
}
