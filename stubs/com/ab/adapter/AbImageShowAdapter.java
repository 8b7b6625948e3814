// Stand-in for AndBase (com.ab): an adapter showing pictures in a grid, written from this app's callers.
package com.ab.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * Each entry is a picture file path, or a drawable resource id written as a number (the app keeps
 * its add-photo tile last that way). Tiles are height pixels high; the picture is scaled to about
 * width x height.
 */
public class AbImageShowAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> list;
	private final int width;
	private final int height;

	public AbImageShowAdapter(Context context, List<String> list, int width, int height, LayoutInflater inflater) {
		this.context = context;
		this.list = list;
		this.width = width;
		this.height = height;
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
		return position;
	}

	public void addItem(int position, String path) {
		list.add(position, path);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			FrameLayout tile = new FrameLayout(context);
			tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			holder = new ViewHolder();
			holder.mImageView1 = new ImageView(context);
			holder.mImageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.mImageView2 = new ImageView(context);
			tile.addView(holder.mImageView1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			tile.addView(holder.mImageView2, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			tile.setTag(holder);
			convertView = tile;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String item = list.get(position);
		if (item.matches("\\d+")) {
			holder.mImageView1.setImageResource(Integer.parseInt(item));
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(item, options);
			options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
			options.inJustDecodeBounds = false;
			holder.mImageView1.setImageBitmap(BitmapFactory.decodeFile(item, options));
		}
		return convertView;
	}

	/** The tile's tag: mImageView1 shows the picture, mImageView2 lies over it as the selection frame. */
	public static class ViewHolder {
		public ImageView mImageView1;
		public ImageView mImageView2;
	}
}
