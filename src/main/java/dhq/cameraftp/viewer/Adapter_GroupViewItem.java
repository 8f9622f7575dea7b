/*
 * Renders a list of maps as key/value rows: for each position it inflates the given row layout,
 * writes the map's "key" entry into group_text and its "value" entry into group_value, and can
 * force the key column to a fixed width.
 */
package dhq.cameraftp.viewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import dhq.common.util.LocalResource;

import java.util.List;
import java.util.Map;

public class Adapter_GroupViewItem extends ArrayAdapter<Map<String, Object>> {
    private List<Map<String, Object>> mlist;
    private int m_viewResID;
    /**
     * Width for the key text in pixels; 0 or less leaves the width set by the layout.
     */
    private int mkeywidth;

    public Adapter_GroupViewItem(Context context, int itemViewResourceId,
                                                           List<Map<String, Object>> listItems, int keywidth) {
        super(context, itemViewResourceId, listItems);
        mlist=listItems;
        m_viewResID=itemViewResourceId;
        mkeywidth=keywidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> item = mlist.get(position);
        LinearLayout itemView;

        // convertView is not reused, so a new row is inflated on every call, even while scrolling.
        itemView = (LinearLayout)LayoutInflater.from(getContext()).inflate(m_viewResID, null);

        TextView key = (TextView)itemView.findViewById(LocalResource.getInstance().GetIDID("group_text"));
        // Appending "" turns a missing entry into the text "null" instead of throwing.
        key.setText(item.get("key") + "");
        if (mkeywidth > 0)
            key.setWidth(mkeywidth);

        TextView value = (TextView)itemView.findViewById(LocalResource.getInstance().GetIDID("group_value"));
        value.setText(item.get("value") + "");

        return itemView;
    }
}
