/*
 * Binds cursor rows to a list layout through SimpleCursorAdapter's column-to-view mapping, and
 * adds a per-row checkbox, a loaded image and a badge image on top. getView lets the superclass
 * inflate and bind the mapped columns, then moves the kept cursor to the row to read the id, image
 * and badge columns. Checked rows are remembered by their id column value, not by list position,
 * and getSelectedItems hands out that same list.
 */
package sup.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

import sup.yao.m.AsyncImageLoad;
import sup.yao.m.R;

public class CheckCursorAdapter extends SimpleCursorAdapter {
	/**
	 * Id values of checked rows; a click adds an id only when it is absent, so each id appears at
	 * most once, in the order it was checked.
	 */
	private ArrayList<Integer> selection = new ArrayList<Integer>();
	private int mCheckBoxId;
	private String mIdColumn;
	private int imageviewId;
	private String imageColunm;
	private int vipImage;
	private String vipColumn;
	public Cursor cursor=null;

	public CheckCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int checkBoxId, String idColumn,
			int imageviewId, String imagecolunm,int vipimage,String vipcolumn) {
		super(context, layout, c, from, to);
		mCheckBoxId = checkBoxId;
		this.imageviewId = imageviewId;
		this.imageColunm = imagecolunm;
		this.vipImage=vipimage;
		this.vipColumn=vipcolumn;
		this.mIdColumn = idColumn;
		// getView reads columns through this field, not through the superclass's current cursor.
		this.cursor=c;
		// The placeholder is set on the shared loader instance, so it applies to every user of
		// that loader, not just this adapter.
		AsyncImageLoad.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.nothing));
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		CheckBox checkbox = (CheckBox) view.findViewById(mCheckBoxId);
		ImageView imageview = (ImageView) view.findViewById(imageviewId);
		// A fresh listener replaces the recycled view's old one on every bind; it captures this
		// row's position and repositions the cursor at click time, because by then the cursor may
		// sit on another row.
		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cursor.moveToPosition(position);
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(mIdColumn));
				int index = selection.indexOf(id);
				if (index != -1) {
					selection.remove(index);
				} else {
					selection.add(id);
				}
			}
		});
		cursor.moveToPosition(position);
		String url = cursor.getString(cursor
				.getColumnIndexOrThrow(imageColunm));
		// A null URL, an empty URL and a failed download all show the same placeholder drawable.
		// All go through the shared loader, which downloads off the main thread; it takes a number
		// as no address, which also stops a picture still coming for the row this view showed before.
		if (url == null) {
			AsyncImageLoad.INSTANCE.loadImage(imageview, String.valueOf(R.drawable.nothing));
		} else if (!url.equals("")) {
			AsyncImageLoad.INSTANCE.loadImage(imageview, url);
		} else {
			AsyncImageLoad.INSTANCE.loadImage(imageview, String.valueOf(R.drawable.nothing));
		}
		
		ImageView vipimageView=(ImageView)view.findViewById(vipImage);
		// Only a value of 1 shows the badge; 0 or any other value hides it with GONE, so it takes
		// no layout space.
		int vip=cursor.getInt(cursor.getColumnIndexOrThrow(vipColumn));
		if(vip==1){
			vipimageView.setVisibility(View.VISIBLE);
		}else{
			vipimageView.setVisibility(View.GONE);
		}
		
		int id = cursor.getInt(cursor.getColumnIndexOrThrow(mIdColumn));
		// The check state is set on every bind because a recycled view still shows the state of
		// the row it showed before.
		if (selection.indexOf(id) != -1) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}

		return view;
	}

	/**
	 * Returns the live list, so changes made by the caller also change which rows show as checked.
	 */
	public ArrayList<Integer> getSelectedItems() {
		return selection;
	}
}
