/*
 * Feeds a photo-picking grid whose first cell is a camera tile and whose other cells each show one
 * PhotoItem with a check box. A cell at position n shows photos index n - 1. Checking a photo
 * updates the item's selected flag, the running selectedCount, a SparseBooleanArray keyed by photo
 * index, and a colour overlay on the thumbnail. A tap on the camera tile goes to the
 * OnCameraClickListener passed to the constructor, and callers read the checked indexes through
 * getCheckedStates.
 */
package com.norvitix.adapter;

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

public class PhotoWallAdapter extends BaseAdapter {

	/**
	 * View type values must stay within 0 to TYPE_COUNT - 1, because BaseAdapter recycles rows per
	 * type.
	 */
	private final int TYPE_CAMERA = 0;
	private final int TYPE_PHOTO = 1;
	private final int TYPE_COUNT = 2;

	private Context context;
	/**
	 * 图片的list
	 */
	private ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();

	private ImageLoader imageLoader;

	/**
	 * 到达的图片总数
	 */
	private int selectedCount;

	/**
	 * Checked flags keyed by photo index (position - 1), held outside the rows so they survive row
	 * recycling.
	 */
	private SparseBooleanArray checkedStates;

	private OnCameraClickListener cameraListener;

	public PhotoWallAdapter(Context context, ArrayList<PhotoItem> photos, int selectedCount, OnCameraClickListener listener) {
		this.context = context;
		this.photos = photos;
		this.selectedCount = selectedCount;
		this.cameraListener = listener;

		// The loader is given the screen width and height from AlbumHelper.
		imageLoader = new ImageLoader(AlbumHelper.getScreenWidth(), AlbumHelper.getScreenHeight());

		checkedStates = new SparseBooleanArray();
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		int itemType = TYPE_PHOTO;
		// Only position 0 is the camera tile; every other position is a photo.
		switch (position) {
			case 0:
				itemType = TYPE_CAMERA;
				break;
		}
		return itemType;
	}

	@Override
	public int getCount() {
		// One extra slot is counted for the camera tile, so a null list still yields that single
		// cell.
		return photos == null ? 1 : photos.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 has no item; position 3, for example, returns photos.get(2).
		return position == 0 ? null : photos.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
				case TYPE_CAMERA :
					CameraViewHolder cHolder = new CameraViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.photo_wall_item_one, null);
					cHolder.cameraImage = (ImageView) convertView.findViewById(R.id.photo_wall_item_camera);
					cHolder.type = TYPE_CAMERA;
					holder = cHolder;
					break;
				case TYPE_PHOTO :
					PhotoViewHolder pHolder = new PhotoViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.photo_wall_item, null);
					pHolder.photoImage = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
					pHolder.checkBox = (CheckBox) convertView.findViewById(R.id.photo_wall_item_cb);
					pHolder.type = TYPE_PHOTO;
					holder = pHolder;
					break;
			}
			// The holder records its type, so a recycled view of a given type carries a holder of
			// the matching subclass for the casts below.
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		switch (type) {
			case TYPE_CAMERA :
				CameraViewHolder cHolder = (CameraViewHolder) holder;
				// A new click listener is set on every bind and replaces the one from the row's
				// previous binding.
				cHolder.cameraImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cameraListener.onCameraClick();
					}
				});
				break;
			case TYPE_PHOTO :
				final String path = photos.get(position - 1).path;
				final PhotoViewHolder pHolder = (PhotoViewHolder) holder;
				
				// A tap anywhere on the cell flips the check box, which in turn runs the check
				// listener set below.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(pHolder.checkBox.isChecked()){
							pHolder.checkBox.setChecked(false);
						}else{
							pHolder.checkBox.setChecked(true);
						}
						
					}
				});

				final PhotoItem item = photos.get(position - 1);
				// The photo index and the image view are stored on the check box, so the listener
				// reads them from whichever button fired it.
				pHolder.checkBox.setTag(R.id.tag_first, position - 1);
				pHolder.checkBox.setTag(R.id.tag_second, pHolder.photoImage);
				// convertView被复用时暂时关闭选中回调，
				// 避免pHolder.checkBox.setChecked(item.selected)
				// 语句的执行触发监听器
				ignoreCheckChanges = false;
				// While the flag is false, the listener left from this row's previous binding
				// skips the change this call causes.
				pHolder.checkBox.setChecked(item.selected);
				if (item.selected) {
					pHolder.photoImage.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
				} else {
					pHolder.photoImage.setColorFilter(null);
				}
				// The flag is set back to true before the new listener is attached.
				ignoreCheckChanges = true;
				pHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (ignoreCheckChanges) {
							// When selectedCount is 2 or more, a new check is undone with
							// setChecked(false) and a long toast is shown.
							if (selectedCount >= 2 && isChecked == true) {
								pHolder.checkBox.setChecked(false);
								Toast.makeText(context, "最多只能选择1张图片", Toast.LENGTH_LONG).show();
							} else {
								Integer index = (Integer) buttonView.getTag(R.id.tag_first);
								ImageView imageView = (ImageView) buttonView.getTag(R.id.tag_second);
								// The state is stored under the photo index so that getView can
								// restore it when the cell is bound again.
								checkedStates.put(index, isChecked);
								if (isChecked) {
									item.selected = true;
									selectedCount++;
									imageView.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
								} else {
									item.selected = false;
									selectedCount--;
									imageView.setColorFilter(null);
								}
							}
						}
					}
				});
				// Applies the stored state for this index, and an index never stored reads as
				// false. Because the flag is true now, a change made here runs the new listener.
				pHolder.checkBox.setChecked(checkedStates.get(position - 1));
				// The path is set as the image view's tag before display is called for that same
				// view.
				pHolder.photoImage.setTag(path);
				// Loads the thumbnail for path into the image view through ImageLoader.
				imageLoader.display(4, path, pHolder.photoImage);
				break;
		}
		return convertView;
	}

	/**
	 * 为true时才处理checkbox的选中回调，convertView复用时暂时置为false
	 */
	private boolean ignoreCheckChanges = true;

	/**
	 * Base holder that carries the view type; the subclasses add the views each type needs.
	 */
	private class ItemViewHolder {

		int type;
	}

	private class CameraViewHolder extends ItemViewHolder {

		ImageView cameraImage;
	}

	private class PhotoViewHolder extends ItemViewHolder {

		ImageView photoImage;
		CheckBox checkBox;
	}

	/**
	 * Returns the adapter's own array rather than a copy, so callers see later changes.
	 */
	public SparseBooleanArray getCheckedStates() {
		return checkedStates;
	}
	
	/**
	 * Clears only the index map; each PhotoItem's selected flag and selectedCount stay as they
	 * are.
	 */
	public void clearCheckedStates(){
		checkedStates.clear();
	}

	/**
	 * Implemented by the host to handle a tap on the camera tile.
	 */
	public interface OnCameraClickListener {

		void onCameraClick();
	}

}
