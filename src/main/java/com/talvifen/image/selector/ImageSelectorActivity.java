/*
 * onCreate walks the folders into mImages, reorders them by last-modified time, and builds the
 * screen in code: a done button above a three-column grid. The click handler, the adapter and
 * update() share mImages and mChosen. Clicks toggle paths in mChosen, the adapter paints chosen
 * cells blue when it binds them, and update() rewrites the counter on the button.
 */
package com.talvifen.image.selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Picks up to "imageCount" photos from the device's picture folders (DCIM, Pictures), newest first;
 * "完成" returns their paths as the ArrayList&lt;String&gt; extra "photos".
 */
public class ImageSelectorActivity extends Activity {
	/**
	 * Holds every image file found, in display order; grid positions index straight into this
	 * list.
	 */
	private final List<File> mImages = new ArrayList<File>();
	/**
	 * Holds chosen paths in click order; as an ArrayList it goes into the result intent as a
	 * Serializable extra.
	 */
	private final ArrayList<String> mChosen = new ArrayList<String>();
	private int mMax;
	private Button mDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The limit defaults to one when the caller passes no imageCount.
		mMax = getIntent().getIntExtra("imageCount", 1);
		for (String dir : new String[] { Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES }) {
			collect(Environment.getExternalStoragePublicDirectory(dir));
		}
		// The field is final, so a sorted copy is poured back in; for example, files modified at
		// times 5, 9 and 7 end up in the order 9, 7, 5.
		File[] sorted = mImages.toArray(new File[0]);
		Arrays.sort(sorted, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		mImages.clear();
		mImages.addAll(Arrays.asList(sorted));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mDone = new Button(this);
		mDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("photos", mChosen));
				finish();
			}
		});
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new Adapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mImages.get(position).getPath();
				// A second tap on a chosen path deselects it. At the limit a new pick is refused
				// with a toast and nothing is added: with mMax 1 and one path chosen, tapping
				// another only shows the toast.
				if (mChosen.contains(path)) {
					mChosen.remove(path);
				} else if (mChosen.size() >= mMax) {
					Toast.makeText(ImageSelectorActivity.this, "最多选择" + mMax + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					mChosen.add(path);
				}
				// Recolours the tapped cell directly, since the adapter paints colour only when it
				// binds a view.
				view.setBackgroundColor(mChosen.contains(path) ? Color.BLUE : Color.TRANSPARENT);
				update();
			}
		});
		root.addView(mDone);
		root.addView(grid, new LinearLayout.LayoutParams(-1, -1));
		setContentView(root);
		update();
	}

	private void update() {
		mDone.setText("完成(" + mChosen.size() + "/" + mMax + ")");
	}

	private void collect(File dir) {
		// A null directory, or one whose listFiles returns null, is skipped.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Matching uses the lowercased name, so .JPG and .Png count too; subdirectories are
			// walked recursively.
			String n = f.getName().toLowerCase();
			if (f.isDirectory()) {
				collect(f);
			} else if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")) {
				mImages.add(f);
			}
		}
	}

	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView v = convertView == null ? new ImageView(ImageSelectorActivity.this) : (ImageView) convertView;
			v.setLayoutParams(new android.widget.AbsListView.LayoutParams(-1, 240));
			v.setScaleType(ImageView.ScaleType.CENTER_CROP);
			v.setPadding(4, 4, 4, 4);
			String path = mImages.get(position).getPath();
			v.setBackgroundColor(mChosen.contains(path) ? Color.BLUE : Color.TRANSPARENT);
			ImageLoader.getInstance().displayImage("file://" + path, v);
			return v;
		}
	}
}
