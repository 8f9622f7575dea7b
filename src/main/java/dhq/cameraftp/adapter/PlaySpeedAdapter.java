/*
 * Lists play-speed labels and highlights the one saved for a camera. The constructor picks one of
 * three settings keys, each built from a prefix plus the camera id. It reads the saved index
 * through SystemSettings and falls back to the default index when the value is empty or outside 0
 * to maxLength - 1. getView then tints each row orange when its position equals that index and
 * grey otherwise, and leaves filling in the text to ArrayAdapter.
 */
package dhq.cameraftp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dhq.common.data.SystemSettings;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

public class PlaySpeedAdapter extends ArrayAdapter<String> {
    private final int resourceID;
    /**
     * Index of the highlighted row. Only the refresh methods set it, so after the stored speed
     * changes a caller must re-run the matching refresh method and redraw the list.
     */
    private int nowSelectedIndex;
    private long cameraID;
    private final int defaultIndex;
    private int indexRangeLength;

    public PlaySpeedAdapter(Context context, int textViewResourceId, String[] objects, long cID, int maxLength, int dIndex, boolean isHistoryType) {
        super(context, textViewResourceId, objects);
        cameraID = cID;
        resourceID = textViewResourceId;
        this.indexRangeLength = maxLength;
        this.defaultIndex = dIndex;
        // A default index of 4 always selects the plain PlayerSpeed_ key, whatever isHistoryType
        // says; any other default chooses the history_ or video_ key.
        if (dIndex == 4) {
            refreshSelectedIndex();
        }
        else {
            if (isHistoryType) {
                refreshSelectedIndex_history();
            }
            else {
                refreshSelectedIndex_video();
            }
        }
    }

    public void refreshSelectedIndex() {
        String key = "PlayerSpeed_" + cameraID;
        String sResult = SystemSettings.GetValueByKey(key);
        if (!sResult.equals("")) {
            int result = StringUtil.StrToInt(sResult);
            // Example: with maxLength 5, a stored "7" or "-1" falls back to defaultIndex, while
            // "3" is kept.
            if (result < 0 || result >= indexRangeLength) {
                nowSelectedIndex = defaultIndex;
            }
            else {
                nowSelectedIndex = result;
            }
        }
        else {
            nowSelectedIndex = defaultIndex;
        }
    }

    public void refreshSelectedIndex_video() {
        String key = "video_PlayerSpeed_" + cameraID;
        String sResult = SystemSettings.GetValueByKey(key);
        if (!sResult.equals("")) {
            int result = StringUtil.StrToInt(sResult);
            if (result < 0 || result >= indexRangeLength) {
                nowSelectedIndex = defaultIndex;
            }
            else {
                nowSelectedIndex = result;
            }
        }
        else {
            nowSelectedIndex = defaultIndex;
        }
    }

    public void refreshSelectedIndex_history() {
        String key = "history_PlayerSpeed_" + cameraID;
        String sResult = SystemSettings.GetValueByKey(key);
        if (!sResult.equals("")) {
            int result = StringUtil.StrToInt(sResult);
            if (result < 0 || result >= indexRangeLength) {
                nowSelectedIndex = defaultIndex;
            }
            else {
                nowSelectedIndex = result;
            }
        }
        else {
            nowSelectedIndex = defaultIndex;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(resourceID, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(LocalResource.getInstance().GetIDID("text123"));
            convertView.setTag(viewHolder);
        }

        // Colors are set on the holder's view before super.getView runs. ArrayAdapter reuses a
        // non-null convertView, so the tint stays on the view it fills in and returns.
        if (nowSelectedIndex == position) {
            viewHolder.textView.setTextColor(Color.rgb(255, 153, 0));
        } else {
            viewHolder.textView.setTextColor(Color.rgb(200, 202, 205));
        }

        return super.getView(position, convertView, parent);
    }

    static class ViewHolder {
        public TextView textView;
    }
}
