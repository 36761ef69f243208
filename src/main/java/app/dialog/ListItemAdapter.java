package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter for dialogs whose rows show long names in full instead of cutting them off.
 */
public final class ListItemAdapter extends ArrayAdapter<String> {

    public ListItemAdapter(Context context, ArrayList arrayList) {
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, arrayList);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        if (row instanceof TextView) {
            TextView textView = (TextView) row;
            // A WRAP_CONTENT height lets a row grow with its wrapped text. Turning
            // ellipsizing off shows the whole name.
            textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textView.setEllipsize(null);
        }
        return row;
    }
}
