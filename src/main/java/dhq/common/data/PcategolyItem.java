/*
 * Serializable category node holding its ID, name and parent category's ID.
 */
package dhq.common.data;

import java.io.Serializable;

public class PcategolyItem implements Serializable
{

	private static final long serialVersionUID = 1L;

	public long categoryID;
	public  String categoryName;
	public long parentID;

}
