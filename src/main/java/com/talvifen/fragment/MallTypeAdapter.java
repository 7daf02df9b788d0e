/*
 * Lists Mall entries by sort name and highlights the one row whose position equals clickid, giving
 * it a white background and the selected state.
 */
package com.talvifen.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvifen.model.Mall;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;

public class MallTypeAdapter extends ArrayAdapter<Mall>
{

    /**
     * Caches the row's TextView in the view tag so recycled rows skip findViewById.
     */
    private static class ViewHolder
    {
        TextView name;
    }

    private LayoutInflater inflater;

    private ArrayList<Mall> list;

    /**
     * Position of the highlighted row; 0 highlights the first row until setClickid is called.
     */
    private int clickid = 0;

    public MallTypeAdapter(Context context, ArrayList<Mall> list)
    {
        super(context, 0, list);
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not redraw by itself; callers must call notifyDataSetChanged for the new highlight to
     * show.
     */
    public void setClickid(int clickid)
    {
        this.clickid = clickid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_business_type, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.type_name);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set state because a recycled row may still carry another row's highlight.
        if (position == clickid)
        {
            holder.name.setSelected(true);
            convertView.setBackgroundColor(Color.WHITE);
        } else
        {
            holder.name.setSelected(false);
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        Mall mall = list.get(position);
        // Concatenation always yields non-null text; a null sort name appears as "null".
        holder.name.setText("" + mall.getSortName());

        return convertView;
    }

}
