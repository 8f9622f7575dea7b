package dhq.common.data;

/**
 * One favorite row as stored in DHQ_FAVORITELIST. ifSynced and operation drive the local sync
 * state.
 */
public class FavoriteItem {
	public long customId=0;
	public String path="";
	public String name="";
	public String customName="";
	public String CreateTime;
	public String addStr;
	public int appType=1;
	public int favoriteFrom=1;
	public int ifSynced=0;//0:not synced, 1:synced
	public int operation=0;//0:null, 1:update, 2:delete mark
}
