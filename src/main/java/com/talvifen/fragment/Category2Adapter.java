/*
 * Binds one row per Category in the given list and rebinds only the name text on each call. The
 * list is held by reference and not copied, so changes its owner makes appear after
 * notifyDataSetChanged.
 */
package com.talvifen.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvifen.model.Category;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;

/** Sub-category rows of MallCategoryFarg's right pane: the category's name. */
public class Category2Adapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<Category> list;

    public Category2Adapter(Context context, ArrayList<Category> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the Category in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.classify_list_layout, null);
            // The marker is hidden only when a row is first inflated; nothing here shows it again,
            // so a recycled row keeps it hidden.
            convertView.findViewById(R.id.ivSelected).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv)).setText(list.get(position).getCategoryName());
        return convertView;
    }
}
