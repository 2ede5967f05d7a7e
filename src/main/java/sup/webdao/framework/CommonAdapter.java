/*
 * Binds a list of string-keyed maps to list rows, like SimpleAdapter but with extra behaviour for
 * particular view ids. getView hands each row to createViewFromResource, which inflates a row only
 * when no recycled view is given and caches the child views for the to ids in the row's tag.
 * bindView then fills those children from the map at that position, using the matching from key.
 * The caller's list is held and shared: appendItem, removeItem and getListItem all work on it, and
 * EditText rows write edits back into it. Checkable rows share one selection list of positions,
 * and some buttons and images start other activities through the stored context.
 */
package sup.webdao.framework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sup.yao.m.AsyncImageLoad;
import sup.yao.m.NearPurCharsActivity;
import sup.yao.m.R;
import sup.yao.m.StoreDetailActivity;
import sup.yao.m.YaoDetail;

public class CommonAdapter extends SimpleAdapter {

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> _data;
	private int mResource;
	private ViewBinder mViewBinder;
	private String[] mFrom;
	private int[] mTo;

	public CommonAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		mResource = resource;

		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_data = data;	
		getCount();
		this.context = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	/**
	 * Appends to the end of the shared list; no change notification is sent here, so the list
	 * shows the new rows only after the adapter is told its data changed.
	 */
	public void appendItem(ArrayList<HashMap<String, Object>> list_item) {
		_data.addAll(list_item);
	}

	/**
	 * Removes by index, so an index outside the list throws IndexOutOfBoundsException.
	 */
	public void removeItem(int position) {
		_data.remove(position);
	}
	
	public ArrayList<HashMap<String, Object>> getListItem(){
		return _data;
	}
	
	private Context context;
	/**
	 * <p>
	 * View bind
	 * </p>
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @param resource
	 * @return the View Object
	 */
	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View v;
		// A recycled row already carries its holder array, so findViewById runs only once per
		// inflated row; the tag must be the View[] made here because bindView casts it.
		if (convertView == null) {
			v = mInflater.inflate(resource, parent, false);

			final int[] to = mTo;
			final int count = to.length;
			// holder[i] lines up with mTo[i] and so with mFrom[i]; ids missing from the layout
			// leave null entries that bindView skips.
			final View[] holder = new View[count];

			for (int i = 0; i < count; i++) {
				holder[i] = v.findViewById(to[i]);
			}

			v.setTag(holder);
		} else {
			v = convertView;
		}

		bindView(position, v);

		return v;
	}

	/**
	 * <p>
	 * the detail to bind view
	 * </p>
	 * 
	 * @param position
	 * @param view
	 */
	private void bindView(int position, View view) {
		// A null map at this position returns early, leaving a recycled row showing what it last
		// showed.
		final Map dataSet = (Map) _data.get(position);
		if (dataSet == null) {
			return;
		}

		final ViewBinder binder = mViewBinder;
		final View[] holder = (View[]) view.getTag();
		final String[] from = mFrom;
		final int[] to = mTo;
		final int count = to.length;

		for (int i = 0; i < count; i++) {
			final View v = holder[i];
			final int toId = mTo[i];
			if (v != null) {
				final Object data = dataSet.get(from[i]);
				final String key = from[i];
				// A missing key gives empty text, so a TextView for it is cleared instead of
				// keeping a recycled row's text.
				String text = data == null ? "" : data.toString();
				if (text == null) {
					text = "";
				}

				boolean bound = false;
				if (binder != null) {
					bound = binder.setViewValue(v, data, text);
				}

				// Checkable is tested before Button, and Button before TextView, because a
				// CheckBox is all three and a Button is a TextView; reordering would send these
				// views to the plain text branch.
				if (!bound) {
					// 1.处理各种view
					if (v instanceof Checkable) {
						if (data instanceof Boolean) {
							((Checkable) v).setChecked((Boolean) data);
						} else if (data instanceof Integer) {
							// With Integer data only the type matters: a click toggles this
							// position in selection and the checked state is drawn from selection,
							// so checks survive recycling; clicking row 3 twice adds 3, then
							// removes it.
							v.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									int p = selection.indexOf(position) ;
									if (p != -1) {
										// p is an index into selection, so this removes by index,
										// not by the Integer value.
										selection.remove(p) ;
									} else {
										selection.add(position) ;
									}
								}
							});
							if (selection.indexOf(position) != -1) {
								((Checkable) v).setChecked(true) ;
							} else {
								((Checkable) v).setChecked(false) ;
							}
						} else {
							// Any other data, including a missing key, ends in an exception here.
							throw new IllegalStateException(v.getClass()
									.getName()
									+ " should be bound to a Boolean, not a "
									+ data.getClass());
						}
					} else if (v instanceof Button) {
						// 绑定事件
						if (toId == R.id.yao_nearButton){
							// Starts NearPurCharsActivity with this row's YaoName; only the
							// listener is set, so this button keeps its layout text.
							v.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v){
									Intent intent = new Intent();
									intent.putExtra("yaoName", dataSet.get("YaoName").toString());
									intent.setClass(context, NearPurCharsActivity.class);
									context.startActivity(intent);
								}
							});
						}
						if (toId == R.id.yStoreName) {
							v.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Intent storeIntent = new Intent();
									// storeID must parse as an int when clicked, or
									// Integer.parseInt throws NumberFormatException; the number is
									// sent under the VIPID extra.
									storeIntent.putExtra("VIPID", Integer.parseInt(dataSet.get("storeID").toString()));
									storeIntent.setClass(context, StoreDetailActivity.class) ;
									context.startActivity(storeIntent);
								}
							});
							((Button) v).setText(text);
						} else if (toId == R.id.YaoName) {
							v.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Intent yaoIntent = new Intent();
									yaoIntent.setClass(context, YaoDetail.class);
									yaoIntent.putExtra("yaoID",Integer.parseInt(dataSet.get("YaoID").toString()));										
									context.startActivity(yaoIntent);
								}
							});
							((Button) v).setText(text);
						}
					} else if (v instanceof TextView) {
						// EditText also lands here, gets its text set, and then receives the focus
						// listener below.
						setViewText((TextView) v, text);
					} else if (v instanceof ImageView) {						
						if (toId == R.id.YaoImg) {
							ImageView yaoImg = (ImageView) v;
							// The picture is fetched off the main thread and kept in the shared cache,
							// so rebinding a recycled view fetches it no more.
							AsyncImageLoad.INSTANCE.loadImage(yaoImg, dataSet.get("YaoImg").toString());
						}
						if (toId == R.id.YaoImage) {
							v.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Intent yaoIntent = new Intent();
									yaoIntent.setClass(context, YaoDetail.class);
									yaoIntent.putExtra("yaoID",Integer.parseInt(dataSet.get("YaoID").toString()));										
									context.startActivity(yaoIntent);
								}
							});
						}
						// After the id-specific work, the data type still decides the image: an
						// Integer is a drawable resource, a Bitmap is shown directly, and a
						// Boolean toggles visibility, with INVISIBLE keeping the space; String
						// data sets nothing here.
						if (data instanceof Integer) {
							setViewImage((ImageView) v, ((Integer) data).intValue());
						} else if (data instanceof Bitmap) {
							ImageView iv = (ImageView) v;
							iv.setImageBitmap((Bitmap) data);
						} else if (data instanceof Boolean) {
							if((Boolean)data)
								v.setVisibility(View.VISIBLE);
							else
								v.setVisibility(View.INVISIBLE);
						}
					} else {
						// Views that are neither Checkable, TextView nor ImageView cannot be bound
						// and fail at once.
						throw new IllegalStateException(
								v.getClass().getName()
										+ " is not a "
										+ " view that can be bounds by this SimpleAdapter");
					}
					// 2.绑定fouce in out事件,consider the precise when edit sth
					if (v instanceof EditText) {
						final EditText editor = (EditText) v;
						// On focus loss the typed text is stored under this view's from key in the
						// map at the bound position, so a later rebind of that row shows the edit.
						editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							public void onFocusChange(View v, boolean hasFocus) {
								if (!hasFocus) {
									// when out,save data at this moment
									final EditText e = (EditText) v;
									String value = e.getText().toString();
									HashMap<String, Object> map = (HashMap<String, Object>) _data
											.get(position);
									map.put(key, value);
								}
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * Positions of checked rows for Checkable views bound to Integer data; a position appears at
	 * most once, because a click removes it when present.
	 */
	private ArrayList<Integer> selection = new ArrayList<Integer>()  ;

}
