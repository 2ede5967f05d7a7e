/*
 * Lists the stores bidding on one inquiry and lets the user close the inquiry with one of them.
 * onCreate reads the inquiry id and calls GetCompetingStore, whose worker thread hands the JSON
 * reply to the inherited handler mHandle; ParseJsonData and InitListViewAndAdapter turn that reply
 * into rows and bind the list. A row's button stores SID and SName and calls ExistSelected, whose
 * reply arrives on h as message 2. Only a reply that is not "true" leads to SelectCompetingStore,
 * whose reply arrives as message 1, shows a toast and opens InquiriesOfUser.
 */
package sup.yao.m;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.ListBaseActivity;
import sup.common.InquiryAdapter;
import sup.yao.biz.constants.WeiBoContent;

public class CompetSaleStoreActivity extends ListBaseActivity {

    ListView SaleStoreList;
    int IID;
    int SID;
    String SName;
    Boolean isSelected;
    /**
     * Created with the activity, so it runs on the main thread and may show toasts and start
     * activities; what 1 carries the select reply and what 2 carries the already-selected check.
     */
    Handler h = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
                case 1:
                    String data = m.getData().getString("data");

                    // Success needs an all-digit, positive reply: "3" succeeds, while "0", "" or
                    // any text falls to the failure toast.
                    if (data.matches("\\d+") && Integer.parseInt(data) > 0) {//网络失败时回复为空
                        Toast.makeText(CompetSaleStoreActivity.this, "已选--"+m.getData().getString("name")+"--成交；询购成功！如有问题，请直接联系药店或康药宝客服！", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(CompetSaleStoreActivity.this, R.string.select_Fail, Toast.LENGTH_LONG).show();
                    }
                    // The user is sent to InquiriesOfUser whether or not the selection succeeded.
                    Intent intent = new Intent();
                    intent.setClass(CompetSaleStoreActivity.this, InquiriesOfUser.class);
                    startActivity(intent);
                    break;
                case 2:
                    String str = m.getData().getString("data");

                    // Boolean.parseBoolean is true only for "true" in any letter case, so an empty
                    // reply or error text counts as not yet selected and the selection goes ahead.
                    isSelected = Boolean.parseBoolean(str);
                    if (isSelected == false) {
                        // The id and name come from the bundle filled when ExistSelected started,
                        // so a later tap that overwrites SID or SName cannot change which store is
                        // submitted.
                        SelectCompetingStore(m.getData().getInt("sid"), m.getData().getString("name"));//验证过的那家药店
                    } else {
                        Toast.makeText(CompetSaleStoreActivity.this, "已经成交，不用重复提交！", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.compet_sale_store);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

        setTitleBar("竞售药店");

        SaleStoreList = (ListView) findViewById(R.id.SaleStore);
        // Defaults to 0 when the starting intent carries no "iid" extra.
        IID = getIntent().getIntExtra("iid", 0);
        GetCompetingStore();
    }

    /**
     * 获取竞售药店
     */
    public void GetCompetingStore() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Page index 1 and page size 100 are fixed, so at most one page of up to 100
                // stores is asked for; lat and lon from _app are inserted with %s.
                String Url = String.format("http://www.medstore.example/m/m2.aspx?action=get_competing_store&iid=%1$d&pi=%2$d&pz=%3$d&uid=%4$d&guid=%5$d&flag=%6$d&lat=%7$s&lon=%8$s&type=%9$d",
                        IID,
                        1,
                        100,
                        0,
                        0,
                        0,
                        _app.lat,
                        _app.lon,
                        0);

                String data = _app.GetDataFromUrl(Url);
                Bundle b = new Bundle();
                b.putString("data", data);

                // The reply goes to the inherited mHandle as ASYN_RESULT, not to h, so the base
                // class's list handling receives it.
                Message m = mHandle.obtainMessage();
                m.what = ASYN_RESULT;
                m.setData(b);
                mHandle.sendMessage(m);
            }
        };

        Thread t = new Thread(run);
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    @Override
    protected void bindListViewCustomerListener(ListView v) {
        v.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });
    }

    @Override
    protected void InitListViewAndAdapter(ArrayList<HashMap<String, Object>> mapData) {
        // from and to are paired by position: "Selected" fills SelectedBtn and "ViewCompet" fills
        // CommentBtn, so reordering one array without the other binds data to the wrong view.
        String[] from = new String[]{"StoreName", "StoreTele", "StoreAddress", "Selected", "ScoreImg"
                , "DayImg", "MedicareImg", "sendImg", "StoreDiscount", "StoreDistance", "ViewCompet", "ViewFare", "SelectedMark"};
        int to[] = {R.id.StoreName, R.id.StoreTele, R.id.StoreAddress, R.id.SelectedBtn, R.id.ScoreImg
                , R.id.IsDayImg, R.id.IsMedicareImg, R.id.sendImg, R.id.StoreDiscount, R.id.StoreDistance, R.id.CommentBtn, R.id.FareBtn, R.id.SelectedMark};

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                // The clicked view's tag is expected to hold that row's map as built by
                // ParseJsonData, including "StoreID" and "StoreName".
                Map map = (Map) v.getTag();
                SID = Integer.valueOf(map.get("StoreID").toString());
                // SName must be set before ExistSelected runs, because ExistSelected copies SName
                // when it is called.
                SName = map.get("StoreName").toString();

                ExistSelected(Integer.valueOf(map.get("StoreID").toString()));
            }
        };

        _adapter = new InquiryAdapter(this, mapData,
                R.layout.compet_sale_store_list,
                from,
                to,
                listener);

        mListView = SaleStoreList;
    }

    /**
     * 选择药店
     */
    public void SelectCompetingStore(final int sID, final String store_name) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                String Url = null;
                try {
                    // The fare is always 0, and the store name is URL-encoded as GB2312.
                    Url = String.format("http://www.medstore.example/m/m2.aspx?action=select_competing_store&iid=%1$d&sid=%2$d&fare=%3$s&store_name=%4$s",
                    IID,
                    sID,
                    0,
                    URLEncoder.encode(store_name, "GB2312"));
                } catch (UnsupportedEncodingException e) {
                    // If the encoding fails, Url stays null and is still passed to GetDataFromUrl.
                    e.printStackTrace();
                }

                String data = _app.GetDataFromUrl(Url);
                Bundle b = new Bundle();
                b.putString("data", data);
                b.putString("name", store_name);

                Message m = h.obtainMessage();
                m.setData(b);
                m.what = 1;
                h.sendMessage(m);
            }
        };

        Thread t = new Thread(run);
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * 验证该药店是否选购过
     */
    public void ExistSelected(final int sID) {
        // Copied on the calling thread before the worker starts, so the name sent with message 2
        // matches the sID passed in.
        final String sName = SName;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // The inquiry id is inserted with %s, which prints the int in decimal, the same as
                // %d.
                String Url = String.format("http://www.medstore.example/m/m2.aspx?action=exist_selected&iid=%1$s&sid=%2$d"
                        , IID
                        , sID
                );
                String data = _app.GetDataFromUrl(Url);
                Bundle b = new Bundle();
                b.putString("data", data);
                b.putInt("sid", sID);
                b.putString("name", sName);

                Message m = h.obtainMessage();
                m.setData(b);
                m.what = 2;
                h.sendMessage(m);
            }
        };

        Thread t = new Thread(run);
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    @Override
    protected ArrayList<HashMap<String, Object>> ParseJsonData(String data) {
        ArrayList<HashMap<String, Object>> SaleStoreDate = new ArrayList<HashMap<String, Object>>();

        // A JSONException ends the loop: the failing row and all later rows are dropped, earlier
        // rows are kept, and a reply that is not a JSON array gives an empty list.
        try {
            JSONArray ja = new JSONArray(data);
            for (int i = 0; i < ja.length(); i++) {
                HashMap<String, Object> hm = new HashMap<String, Object>();
                JSONObject jo = ja.getJSONObject(i);
                hm.put("StoreName", jo.getString("Name"));
                hm.put("StoreTele", jo.getString("Tele"));
                hm.put("StoreAddress", jo.getString("Address"));
                hm.put("StoreID", jo.getString("ID"));
                hm.put("StoreDiscount", jo.get("Discount"));
                // The server field is read as "Distince", and the value gets 米 appended, so 350
                // becomes "350米".
                hm.put("StoreDistance", jo.get("Distince") + "米");
                // These entries hold string resource ids as Integer values, not the text itself.
                hm.put("Selected", R.string.Selected);
                hm.put("ViewFare", R.string.view_fare_lab);
                hm.put("IID", IID);
                hm.put("ViewCompet", R.string.view_comment);
                hm.put("CompetStatus", jo.getString("CompetStatus"));
                hm.put("Flag", jo.getString("Flag"));

                // A score from 1 to 10 picks the drawable with the same number; any other value,
                // for example 0 or 11, shows s5.
                switch (jo.getInt("Score")) {
                    case 1:
                        hm.put("ScoreImg", R.drawable.s1);

                        break;
                    case 2:
                        hm.put("ScoreImg", R.drawable.s2);
                        break;
                    case 3:
                        hm.put("ScoreImg", R.drawable.s3);
                        break;
                    case 4:
                        hm.put("ScoreImg", R.drawable.s4);
                        break;
                    case 5:
                        hm.put("ScoreImg", R.drawable.s5);
                        break;
                    case 6:
                        hm.put("ScoreImg", R.drawable.s6);
                        break;
                    case 7:
                        hm.put("ScoreImg", R.drawable.s7);
                        break;
                    case 8:
                        hm.put("ScoreImg", R.drawable.s8);
                        break;
                    case 9:
                        hm.put("ScoreImg", R.drawable.s9);
                        break;
                    case 10:
                        hm.put("ScoreImg", R.drawable.s10);
                        break;
                    default:
                        hm.put("ScoreImg", R.drawable.s5);
                        break;
                }

                // Flag was already stored as a string above; here it is read as an int, and any
                // value above 0 shows yes_send.
                if (jo.getInt("Flag") > 0) {
                    hm.put("sendImg", R.drawable.yes_send);
                } else {
                    hm.put("sendImg", R.drawable.no_send);
                }

                // Only a value of exactly 1 counts as yes; 0, 2 or a negative value show no_day.
                if (jo.getInt("Day") == 1) {
                    hm.put("DayImg", R.drawable.yes_day);
                } else {
                    hm.put("DayImg", R.drawable.no_day);
                }

                if (jo.getInt("Medicare") == 1) {
                    hm.put("MedicareImg", R.drawable.yes_medicare);
                } else {
                    hm.put("MedicareImg", R.drawable.no_medicare);
                }

                SaleStoreDate.add(hm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return SaleStoreDate;
    }

    @Override
    protected void SearchDataNext(int pageIndex, int pageSize) {

    }

    @Override
    protected void onLocationChangedCompleted(double lat, double lng) {

    }

    @Override
    protected WeiBoContent GetWeiBoContent() {
        return null;
    }
}
