/*
 * Shows a list of CustomMenu entries in a PopupWindow whose width is the popmenu_width dimension.
 * Items added through addItem or addItems go into itemList, which the inner adapter reads for its
 * rows. A row click passes the row view to the listener and then dismisses the popup. The row
 * view's tag is a ViewHolder whose customMenu field holds the clicked item.
 */
package com.talvifen.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvifen.model.CustomMenu;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;

public class PopMenu implements AdapterView.OnItemClickListener {

	private ArrayList<CustomMenu> itemList; 

	private PopupWindow popupWindow;
	private Context context;
	private OnItemClickListener listener;
	private LayoutInflater inflater;
	private ListView listView;
	public PopMenu(Context context) {
		this.context = context;
		// 5 is only the initial capacity; any number of items can be added.
		itemList = new ArrayList<CustomMenu>(5);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popmenu2, null);
			listView = (ListView) view.findViewById(R.id.listView);
			PopAdapter adapter = new PopAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

			popupWindow = new PopupWindow(view, context.getResources()
					.getDimensionPixelSize(R.dimen.popmenu_width),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (listener != null) {
			listener.onItemClick(view);
		}
		dismiss();
	}

	public static interface OnItemClickListener {
		public void onItemClick(View v);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void addItems(CustomMenu[] items) {
		for (CustomMenu s : items)
			itemList.add(s);
	}
	
	public void addItem(CustomMenu item) {
		itemList.add(item);
	}
	
	public void showAsDropDown(View parent) {
		int[] location = new int[2];
		parent.getLocationInWindow(location);
		// Centres the popup horizontally on the anchor. An anchor at x 100 with width 200 and a
		// popup width of 300 gives 100 + 100 − 150 = 50.
		int popX = location[0] + parent.getWidth() / 2 - popupWindow.getWidth() / 2;
		// With Gravity.BOTTOM, the y offset counts up from the bottom of the window, so the
		// popup's lower edge sits the anchor's height plus 5 px above that bottom.
		int popY = parent.getHeight()  + 5 ;
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT,
				popX, popY);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The focus and outside-touch flags are set after showing, so update applies them to the
		// already visible window.
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// The holder is built only when a row is first inflated. The item and the bottom line
			// are set on every call; the line is hidden only for the last position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pomenu_item,
						null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView.findViewById(R.id.textView);
				holder.ivBottomLine = (ImageView) convertView.findViewById(R.id.ivBottomLine);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.customMenu = itemList.get(position);
			holder.ivBottomLine.setVisibility(position == itemList.size() - 1
					? View.INVISIBLE : View.VISIBLE);
			// toString is called on getName's value, so each item's name must be non-null; the
			// text is trimmed before display.
			holder.groupItem.setText(itemList.get(position).getName().toString().trim());
			
			return convertView;
		}

	}

	public class ViewHolder {
		public CustomMenu customMenu;
		public TextView groupItem;
		public ImageView ivBottomLine;
	}
}
