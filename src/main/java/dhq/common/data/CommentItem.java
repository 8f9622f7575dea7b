/*
 * A mutable record of one comment, with its share and customer ids, counters, modify time and
 * paging totals; every field except ModifyTime starts with a default.
 */
package dhq.common.data;

import java.util.Date;

public class CommentItem {
	
	public long commentID=0;
	public long shareID=0;
	
	public int totalRecords=0;
	public int totalPages=0;
	
	public String iconUrl="";
	public String Alias="";
	public String Description="";
	
	
	public String comment="";
	public int voteNum=0;
	public int vistNum=0;
	public long cusID=0;
	public Date ModifyTime;
}
