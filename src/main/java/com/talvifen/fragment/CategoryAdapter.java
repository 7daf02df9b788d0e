/*
 * Supplies the rows of a category list, showing each Category's name and marking one selected row.
 * The selected row gets a white background and selected text state, while every other row is
 * transparent and unselected. Views are recycled through a holder kept in each row's tag.
 */
package com.talvifen.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvifen.model.Category;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
    /**
     * Caches the row's child views in the row tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewListHolder {
        public TextView name;
        public TextView line;
        public ImageView image;
    }

    private ArrayList<Category> list;
    private Context mContext;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedid is called.
     */
    private int selectedid = 0;

    public CategoryAdapter(Context context, ArrayList<Category> list) {
        super();
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Category at the position; a position outside the list throws
        // IndexOutOfBoundsException.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedid(int selectedID) {
        // Only stores the index; the rows are not redrawn until the caller notifies the adapter
        // that its data changed.
        this.selectedid = selectedID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewListHolder listHolder = null;
        if (convertView == null) {
            listHolder = new ViewListHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.classify_list_layout, null);
            listHolder.name = (TextView) convertView.findViewById(R.id.tv);
            listHolder.image = (ImageView) convertView.findViewById(R.id.ivSelected);
            listHolder.line = (TextView) convertView.findViewById(R.id.list_line);

            convertView.setTag(listHolder);
        } else {
            listHolder = (ViewListHolder) convertView.getTag();
        }
        final Category data = list.get(position);
        listHolder.name.setText(data.getCategoryName());
        // Both branches reset the selected state and background, because a recycled row may still
        // carry the look of its previous position.
        if (position == selectedid) {
            listHolder.name.setSelected(true);
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            listHolder.name.setSelected(false);
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

}
