/*
 * Shows a photo picker grid whose first cell is a camera button and whose other cells are photos
 * with check boxes, so adapter position p maps to photos index p - 1. Checking a photo updates its
 * PhotoItem, a per-index SparseBooleanArray, a running count capped at nine, a colour tint on the
 * image, and the PhotoSelectionListener. The listenerEnabled flag is shared by every check box
 * listener. It is switched off around setChecked calls that only restore or revert state, so those
 * calls recolour the image without counting.
 */
package com.norvitix.album.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.album.PhotoItem;
import com.norvitix.album.util.AlbumHelper;
import com.norvitix.album.util.ImageLoader;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter
{
	private final int TYPE_CAMERA = 0;
	private final int TYPE_PHOTO = 1;
	private final int TYPE_COUNT = 2;

	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Number of photos currently selected; starts at the caller's value and is checked against the
	 * limit of nine.
	 */
	private int selectedCount;
	private ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
	/**
	 * Selection keyed by photos index (position - 1), so a recycled cell can restore its check
	 * state.
	 */
	private SparseBooleanArray selectedStates;
	private PhotoSelectionListener listener;
	private boolean listenerEnabled = true;


	public PhotoGridAdapter(Context context, ArrayList<PhotoItem> photos, int selectedCount,
							PhotoSelectionListener listener)
	{
		this.context = context;
		this.photos = photos;
		this.selectedCount = selectedCount;
		this.listener = listener;
		imageLoader = new ImageLoader(AlbumHelper.getScreenWidth(), AlbumHelper.getScreenHeight());
		selectedStates = new SparseBooleanArray();
	}

	/**
	 * Replaces only the running count used for the nine-photo limit; selectedStates and the
	 * PhotoItem flags are left as they are.
	 */
	public void setSelectedCount(int count)
	{
		this.selectedCount = count;
	}

	@Override
	public int getViewTypeCount()
	{
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position)
	{
		int type = TYPE_PHOTO;
		// Only position 0 is the camera cell; every other position is a photo.
		switch (position)
		{
			case 0:
				type = TYPE_CAMERA;
				break;
			default:
				type = TYPE_PHOTO;
				break;
		}

		return type;
	}

	@Override
	public int getCount()
	{
		// One extra cell for the camera, so a null or empty photo list still shows it.
		return photos == null ? 1 : photos.size() + 1;
	}

	@Override
	public Object getItem(int position)
	{
		// Position 0 has no item; other positions shift down by one into photos.
		return position == 0 ? null : photos.get(position - 1);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		BaseHolder holder = null;
		int type = getItemViewType(position);

		if (convertView == null)
		{
			switch (type)
			{
				case TYPE_CAMERA:
					CameraHolder cameraHolder = new CameraHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.photo_wall_item_one, null);
					cameraHolder.image = (ImageView) convertView.findViewById(R.id.photo_wall_item_camera);
					cameraHolder.type = TYPE_CAMERA;
					holder = cameraHolder;
					break;
				case TYPE_PHOTO:
					PhotoHolder photoHolder = new PhotoHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.photo_wall_item, null);
					photoHolder.image = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
					photoHolder.checkBox = (CheckBox) convertView.findViewById(R.id.photo_wall_item_cb);
					photoHolder.type = TYPE_PHOTO;
					holder = photoHolder;
					break;
			}
			// The holder records its type, but the bind below switches on the type computed from
			// position.
			convertView.setTag(holder);
		}
		else
		{
			holder = (BaseHolder) convertView.getTag();
		}

		switch (type)
		{
			// The click listener is set again on every bind, replacing the one from the previous
			// binding.
			case TYPE_CAMERA:
				((CameraHolder)holder).image.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						listener.onCameraClick();
					}
				});
				break;
			case TYPE_PHOTO:
				final String path = photos.get(position - 1).path;
				final PhotoHolder photoHolder = (PhotoHolder)holder;
				// Tapping anywhere on the cell toggles the check box, which then runs the change
				// listener set below.
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (photoHolder.checkBox.isChecked())
						{
							photoHolder.checkBox.setChecked(false);
						}
						else
						{
							photoHolder.checkBox.setChecked(true);
						}
					}
				});

				final PhotoItem item = photos.get(position - 1);
				// The photos index and the ImageView are carried on the check box's tags, so the
				// listener reads them from the button itself.
				photoHolder.checkBox.setTag(R.id.tag_first, position - 1);
				photoHolder.checkBox.setTag(R.id.tag_second, photoHolder.image);

				// 恢复选中状态时不触发计数
				listenerEnabled = false;
				// On a recycled cell the previous binding's listener is still attached here; with
				// counting off, it only tints or clears the image.
				photoHolder.checkBox.setChecked(item.selected);
				listenerEnabled = true;

				photoHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						if(listenerEnabled) {
							// Example: with 9 already selected, checking a tenth photo unchecks it
							// again with counting off, so the count stays 9 and a toast is shown.
							if (selectedCount >= 9 && isChecked) {
								listenerEnabled = false;
								photoHolder.checkBox.setChecked(false);
								listenerEnabled = true;
								Toast.makeText(context, "不能选择更多的图片了", Toast.LENGTH_LONG).show();
								return;
							}

							// Reads the index from the tag rather than from the captured position,
							// so it matches the cell's current binding.
							int position = (Integer) buttonView.getTag(R.id.tag_first);
							ImageView image = (ImageView) buttonView.getTag(R.id.tag_second);

							//更新选中位置
							selectedStates.put(position, isChecked);
							if (isChecked) {
								item.selected = true;
								selectedCount++;
								image.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
								listener.onSelectionChanged(true);
							} else {
								item.selected = false;
								selectedCount--;
								image.setColorFilter(null);
								listener.onSelectionChanged(false);
							}
						}else{
							ImageView image = (ImageView) buttonView.getTag(R.id.tag_second);
							if (isChecked) {
								image.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
							} else {
								image.setColorFilter(null);
							}
						}
					}
				});

				// Runs with the new listener attached and counting on; a photo with no entry in
				// selectedStates keeps item.selected, so nothing is counted.
				photoHolder.checkBox.setChecked(selectedStates.get(position - 1, item.selected));
				// The tag tells ImageLoader which path this view currently expects.
				photoHolder.image.setTag(path);
				imageLoader.display(4, path, photoHolder.image);
				break;
		}

		return convertView;
	}

	/**
	 * Returns the adapter's own map, so changes the caller makes affect later binds.
	 */
	public SparseBooleanArray getSelectedStates()
	{
		return selectedStates;
	}

	/**
	 * Clears only the per-index map; PhotoItem.selected flags and selectedCount are unchanged, so
	 * rebound cells fall back to item.selected.
	 */
	public void clearSelectedStates()
	{
		selectedStates.clear();
	}

	private class BaseHolder
	{
		int type;
	}

	private class CameraHolder extends BaseHolder
	{
		ImageView image;
	}

	private class PhotoHolder extends BaseHolder
	{
		ImageView image;
		CheckBox checkBox;
	}

	public interface PhotoSelectionListener
	{
		void onCameraClick();

		/**
		 * 更新选择情况
		 *
		 * @param increased true表示有照片被选中,false表示有照片取消选中
		 */
		void onSelectionChanged(boolean increased);
	}
}
