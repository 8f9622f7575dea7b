/*
 * Binds a list of strings to rows of list_item_layout, putting each string into the row's textView
 * and reusing recycled rows.
 */
package dhq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dhq.cameraftpremoteviewer.R;

import java.util.List;

public class CategoryListAdapter extends ArrayAdapter<String>
{
    private final Context context;
    private final List<String> dataList;

    public CategoryListAdapter(Context context, List<String> dataList)
    {
        super(context, R.layout.list_item_layout,dataList);
        this.context = context;
        this.dataList = dataList;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;

        // Inflation happens only when no recycled row is offered; attachToRoot false leaves adding
        // the row to the list itself.
        if (rowView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.list_item_layout, parent, false);
        }

        TextView textView = rowView.findViewById(R.id.textView);
        textView.setText(dataList.get(position));

        return rowView;
    }
}
