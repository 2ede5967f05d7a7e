/*
 * Binds a list of string-keyed maps to row views by reimplementing SimpleAdapter's
 * inflate-and-bind so that each target view can get extra behaviour. On inflate, the views for the
 * target ids are cached in an array kept as the row's tag, and bindView walks the from/to pairs,
 * choosing a branch by view type and then by target id. Many of these branches set click handlers
 * that parse ids out of the row map and start another activity, or hand the click to the listener
 * given to the constructor. Checkable views can toggle the row position in a selection list, and
 * edit fields write their text back into the row map.
 */
package sup.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sup.yao.m.AsyncImageLoad;
import sup.yao.m.CommentActivity;
import sup.yao.m.CommentUserActivity;
import sup.yao.m.CompetSaleStoreActivity;
import sup.yao.m.NearPurCharsActivity;
import sup.yao.m.QuotedPriceActivity;
import sup.yao.m.R;
import sup.yao.m.SearchYaoActivity;
import sup.yao.m.SelectCommentStore;
import sup.yao.m.StoreDetailActivity;
import sup.yao.m.YaoDetail;

/**
 * 询价单适配器
 * 
 */
public class InquiryAdapter extends SimpleAdapter {
	/**
	 * Unboxed when a row has an AddOrder button and the context is SearchYaoActivity, so it must
	 * be set before such rows are bound.
	 */
	public Boolean mIsEveryDay;
	/**
	 * The caller's own list object; SimpleAdapter counts rows from this same reference, so append
	 * and remove change the row count once the list view is told the data changed.
	 */
	private ArrayList<HashMap<String, Object>> listItems;
	private LayoutInflater mInflater;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	private ViewBinder mViewBinder;
	private Context context;
	/**
	 * Row positions, not ids; each entry follows the position, so it points at a different row
	 * once items before it are removed.
	 */
	private ArrayList<Integer> selection = new ArrayList<Integer>();
	/**
	 * Receives clicks for SelectedBtn, AddOrder, inquirystop and StoreWeiXin; the first three
	 * carry the row map as the view's tag so the listener can tell which row was clicked.
	 */
	private View.OnClickListener onOtherClickListener;

	public ArrayList<HashMap<String, Object>> getItems() {
		return listItems;
	}

	public ArrayList<Integer> getSelection() {
		return selection;
	}

	public InquiryAdapter(Context context,
			ArrayList<HashMap<String, Object>> listItems, int resource,
			String[] from, int[] to, View.OnClickListener clickListener) {
		super(context, listItems, resource, from, to);
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listItems = listItems;
		getCount();
		this.context = context;
		this.onOtherClickListener = clickListener;
		AsyncImageLoad.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.nothing));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Overridden so rows go through this class's own holder cache and binding instead of
		// SimpleAdapter's.
		return createViewFromResource(position, convertView, parent, mResource);
	}

	/**
	 * Adds to the shared list only; the list view refreshes only after notifyDataSetChanged.
	 */
	public void appendItem(ArrayList<HashMap<String, Object>> mlistItems) {
		listItems.addAll(mlistItems);
	}

	/**
	 * ArrayList.remove(int) shifts later rows down by one and throws IndexOutOfBoundsException for
	 * a position outside the list.
	 */
	public void removeItem(int position) {
		listItems.remove(position);
	}

	public ArrayList<HashMap<String, Object>> getListItem() {
		return listItems;
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View v;
		// The holder array is built only for a freshly inflated row; a recycled row reuses its
		// tag. holder[i] matches mTo[i], and an id missing from the layout leaves a null entry
		// that bindView skips.
		if (convertView == null) {
			v = mInflater.inflate(resource, parent, false);

			final int[] to = mTo;
			final int count = to.length;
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

	private void bindView(final int position, View view) {
		final Map dataSet = listItems.get(position);
		// A null map leaves the view showing whatever it held before.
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
				final String fromkey = from[i];
				// Null data binds as an empty string, and a toString that returns null is also
				// turned into "".
				String text = data == null ? "" : data.toString();
				if (text == null) {
					text = "";
				}

				boolean bound = false;
				if (binder != null) {
					// A binder that returns true takes over the view, and none of the built-in
					// handling below runs.
					bound = binder.setViewValue(v, data, text);
				}

				if (!bound) {
					if (v instanceof Checkable) {
						// Boolean data sets the check directly; Integer data only marks the view
						// as a selection toggle keyed by position, e.g. tapping row 3 adds 3, and
						// tapping it again removes it.
						if (data instanceof Boolean) {
							((Checkable) v).setChecked((Boolean) data);
						} else if (data instanceof Integer) {
							v.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									int index = selection.indexOf(position);
									if (index != -1) {
										selection.remove(index);
									} else {
										selection.add(position);
									}
								}
							});
							if (selection.indexOf(position) != -1) {
								((Checkable) v).setChecked(true);
							} else {
								((Checkable) v).setChecked(false);
							}
						} else {
							throw new IllegalStateException(v.getClass()
									.getName()
									+ " should be bound to a Boolean, not a "
									+ data.getClass());
						}
					} else if (v instanceof Button) {
						// Shown only when CompetStatus is the text "1"; every row bound to this
						// button needs that key, or toString throws.
						if (toId == R.id.SelectedBtn) {
							String state = dataSet.get("CompetStatus")
									.toString();
							if (state.equals("1")) {
								v.setVisibility(View.VISIBLE);
							} else {
								v.setVisibility(View.GONE);
							}
						}

						if (toId == R.id.Submit_CommentBtn) {
							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									// Ids are parsed when the button is clicked, not when the row
									// is bound; a value that is not integer text throws
									// NumberFormatException.
									int sid = Integer.parseInt(dataSet.get(
											"StoreID").toString());
									intent.putExtra("sid", sid);
									int iid = Integer.parseInt(dataSet.get(
											"IID").toString());
									intent.putExtra("iid", iid);
									int uid = Integer.parseInt(dataSet.get(
											"UID").toString());
									intent.putExtra("uid", uid);
									String StoreName = dataSet.get("StoreName")
											.toString();
									intent.putExtra("sname", StoreName);
									intent.setClass(context,
											CommentActivity.class);
									context.startActivity(intent);
								}
							});

						}
						if (toId == R.id.FareBtn) {
							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									int iid = Integer.parseInt(dataSet.get(
											"IID").toString());
									intent.putExtra("iid", iid);
									int sid = Integer.parseInt(dataSet.get(
											"StoreID").toString());
									intent.putExtra("sid", sid);
									intent.setClass(context,
											QuotedPriceActivity.class);
									context.startActivity(intent);
								}
							});
						}

						if (toId == R.id.SelectedBtn) {
							// The tag carries the row map for the shared listener; if no listener
							// was given, no click handler is set here.
							v.setTag(dataSet);
							if (onOtherClickListener != null) {
								v.setOnClickListener(onOtherClickListener);
							}
						}
						if (toId == R.id.yao_nearButton) {
							v.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("yaoName", dataSet.get(
											"YaoName").toString());
									intent.putExtra("yaoID", dataSet.get(
											"YaoID").toString());
									intent.setClass(context,
											NearPurCharsActivity.class);
									context.startActivity(intent);
								}
							});
						}
						if (toId == R.id.AddOrder) {
							// Only shown for SearchYaoActivity when mIsEveryDay is false; this
							// branch never hides it, so otherwise it keeps whatever visibility it
							// already had.
							if (context instanceof SearchYaoActivity&&!mIsEveryDay) {
								v.setVisibility(View.VISIBLE);
							}
							if (onOtherClickListener != null) {
								v.setOnClickListener(onOtherClickListener);
							}
							v.setTag(dataSet);
						}
						if (toId == R.id.CommentBtn) {
							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context,
											CommentUserActivity.class);
									int id = Integer.parseInt(dataSet.get(
											"StoreID").toString());
									intent.putExtra("sid", id);
									context.startActivity(intent);
								}

							});
						}
					} else if (v instanceof EditText) {
						// Checked before the TextView branch because EditText is a TextView
						// subclass and would otherwise never reach this branch.
						setViewText((TextView) v, text);
						EditText editor = (EditText) v;
						// When the field loses focus, its text is stored in the row map under this
						// view's from key, so a later rebind shows the edited value.
						editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (!hasFocus) {
									String value = ((EditText) v).getText().toString();
									dataSet.put(fromkey, value);
								}
							}
						});
					} else if (v instanceof TextView) {
						setViewText((TextView) v, text);

						if (toId == R.id.CommentTxt) {
							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int count = Integer.parseInt(dataSet.get(
											"ViewCounts").toString());
									// A ViewCounts of 0 shows a toast instead of opening the next
									// screen.
									if (count == 0) {
										Toast.makeText(context, "还没有选择药店",
												Toast.LENGTH_SHORT).show();
									} else {
										Intent intent = new Intent();
										int iid = Integer.parseInt(dataSet.get(
												"ID").toString());
										intent.putExtra("iid", iid);
										intent.setClass(context,
												SelectCommentStore.class);
										context.startActivity(intent);
									}
								}
							});
						}
						if (toId == R.id.inquirystop) {
							v.setTag(dataSet);
							// Only this exact isStop value changes the text colour to
							// darkSlateGray; any other value gets the row layout's grey back.
							String temp=dataSet.get("isStop").toString();
							// The comparison is with a fixed string, so any other text, including
							// a different spelling, counts as not matching.
							if(temp.equals("取消")){
								((TextView)v).setTextColor(context.getResources().getColor(R.color.darkSlateGray));
							}else{
								((TextView)v).setTextColor(0xff999999);
							}
							if (onOtherClickListener != null) {
								v.setOnClickListener(onOtherClickListener);
							}
						}

						if (toId == R.id.inquiryNameSale) {
							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(context,
											CompetSaleStoreActivity.class);
									// Reads the "ID" key, not "IID" as the button handlers do, so
									// these rows need that key.
									int iid = Integer.parseInt(dataSet.get(
											"ID").toString());
									intent.putExtra("iid", iid);
									context.startActivity(intent);
								}
							});
						}
						if (toId == R.id.StoreWeiXin) {
							if (onOtherClickListener != null) {
								v.setOnClickListener(onOtherClickListener);
							}
						}

						if (toId == R.id.yStoreName) {
							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									// Reads the lowercase "storeID" key, a different key from the
									// "StoreID" used by the buttons.
									int storeId=Integer.parseInt(dataSet.get("storeID").toString());
									intent.putExtra("VIPID", storeId);
									intent.setClass(context,StoreDetailActivity.class);
									context.startActivity(intent);
								}
							});
							((TextView) v).setText(text);
						} else if (toId == R.id.YaoName
								|| toId == R.id.YaoRule
								|| toId == R.id.YaoFactory) {
							// Tapping the name, rule or factory text opens the same detail screen,
							// keyed by YaoID.
							v.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(context, YaoDetail.class);
									intent.putExtra("yaoID", Integer
											.parseInt(dataSet.get("YaoID").toString()));
									context.startActivity(intent);
								}
							});
						}
						if (toId == R.id.yaoCompany) {
							v.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(context, YaoDetail.class);
									intent.putExtra("yaoID", Integer
											.parseInt(dataSet.get("YaoID").toString()));
									context.startActivity(intent);
								}
							});
						}

						if (toId == R.id.yaoCompany) {
							v.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(context, YaoDetail.class);
									intent.putExtra("yaoID", Integer
											.parseInt(dataSet.get("YaoID").toString()));
									context.startActivity(intent);
								}
							});
						}
					} else if (v instanceof ImageView) {

						// Visible only when CompetStatus is the text "2"; the value is also logged
						// at error level on every bind.
						if (toId == R.id.SelectedMark) {
							String cs = dataSet.get("CompetStatus").toString();
							Log.e("cs_WD:", cs);
							if (!dataSet.get("CompetStatus").toString()
									.equals("2")) {
								v.setVisibility(View.GONE);
							} else {
								v.setVisibility(View.VISIBLE);
							}
						}

						if (toId == R.id.YaoImage) {
							// The image address comes from the YaoImage key, not from the data
							// mapped to this view, and is loaded through the shared loader.
							String yaoimage = dataSet.get("YaoImage")
									.toString();
							v.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(context, YaoDetail.class);
									intent.putExtra("yaoID", Integer
											.parseInt(dataSet.get("YaoID").toString()));
									context.startActivity(intent);
								}
							});
							AsyncImageLoad.INSTANCE.loadImage((ImageView) v,
									yaoimage);
						}

						// These checks still run after the YaoImage branch: Integer data is used
						// as a drawable resource id, and Boolean data hides the view with
						// INVISIBLE, so it keeps its space.
						if (data instanceof Integer) {
							setViewImage((ImageView) v,
									((Integer) data).intValue());
						} else if (data instanceof Bitmap) {
							((ImageView) v).setImageBitmap((Bitmap) data);
						} else if (data instanceof Boolean) {
							if ((Boolean) data) {
								v.setVisibility(View.VISIBLE);
							} else {
								v.setVisibility(View.INVISIBLE);
							}
						}
					} else {
						// Any other view type mapped to a target id throws when the row is bound.
						throw new IllegalStateException(
								v.getClass().getName()
										+ " is not a  view that can be bounds by this SimpleAdapter");
					}
				}
			}
		}
	}
}
