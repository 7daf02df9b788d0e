/*
 * Supplies the rows of a merchant list, binding each Mall's logo, name, address and underlined
 * phone number into a recycled row. Logos come from a server path when the Mall has one and from a
 * fixed drawable otherwise. A tap on the phone text is reported, with the row position, to an
 * optional OnTellListener, which decides what to do with it.
 */
package com.talvifen.fragment;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvifen.model.Mall;
import com.talvifen.util.ImageLoadUtils;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;

public class MallAdapter extends ArrayAdapter<Mall> {

    /**
     * Same list object that is passed to the ArrayAdapter base, so the caller can change it and
     * then call notifyDataSetChanged.
     */
    private ArrayList<Mall> list;
    private LayoutInflater inflater;
    /**
     * Optional; while it is null, phone taps are ignored.
     */
    private OnTellListener listener;
    public MallAdapter(Context context, ArrayList<Mall> data) {
        super(context, 0, data);
        this.list = data;
        inflater = LayoutInflater.from(context);
    }
    public void setListener(OnTellListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_business, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.mall_icon);
            holder.name = (TextView) convertView.findViewById(R.id.mall_name);
            holder.address = (TextView) convertView.findViewById(R.id.mall_address);
            holder.tell = (TextView) convertView.findViewById(R.id.mall_tell);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Mall data = list.get(position);
        // A non-empty logo path is joined to the server prefix; an empty or null path falls back
        // to a bundled drawable URI.
        if (!PublicFunction.isStringNullOrEmpty(data.getLogoFilePath())){
            String url = "http://xjwy.velmetec.com.cn/qpi/" + data.getLogoFilePath();
            ImageLoadUtils.INSTANCE.loadImageView(holder.icon, url);
        } else {
            ImageLoadUtils.INSTANCE.loadImageView(holder.icon, "drawable://2130838159");
        }
        // Joining with an empty string means a null name or address shows as the text "null"
        // instead of throwing.
        holder.name.setText("" + data.getName());
        holder.address.setText("" + data.getAddress());
        // The phone is wrapped in u tags and parsed as HTML so it is drawn underlined, which marks
        // it as tappable.
        holder.tell.setText(Html.fromHtml("<u>" + data.getPhone() + "</u>"));
        // A new listener is set on every bind so the captured position matches the row's current
        // data after it is recycled.
        holder.tell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClickTellListener(v, position);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView address;
        TextView tell;
    }
}
