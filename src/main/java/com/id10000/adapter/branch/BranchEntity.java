/*
 * Plain data for one department tree row: ids, parent id, depth level, display flags, and member
 * and online counts.
 */
package com.id10000.adapter.branch;

public class BranchEntity {
	public String gid;
	public String name;
	public long pid;
	public long branchid;
	public int level;
	//是否左侧图标以展开显示
	public boolean isExpanded;
	//是否最左侧图标是否以横杠状态显示
	public boolean islast;
	//是否高亮显示
	public boolean isSelected; 
	//member数量
	public int    count;
	//online数量
	public int    onlinecount;

}
