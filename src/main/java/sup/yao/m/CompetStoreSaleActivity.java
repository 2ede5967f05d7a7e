/*
 * Lets a store user bid on one inquiry by entering a count and price for each requested medicine
 * plus a remark. onCreate binds the views and calls SearchInquieryYao, which reads the inquiry id
 * and fetches the medicines on a worker thread, handing the JSON to the inherited mHandle.
 * ParseJsonData and InitListViewAndAdapter turn that JSON into editable rows. SubmitOnClick joins
 * the rows as they stand in the adapter into one list string, sends it with the remark, and the
 * reply comes back on h as message 1, which shows a toast and opens InquiriesOfStore.
 */
package sup.yao.m;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sup.Biz.HttpAgent;
import sup.Biz.ListBaseActivity;
import sup.common.InquiryAdapter;
import sup.yao.biz.constants.WeiBoContent;

public class CompetStoreSaleActivity extends ListBaseActivity {
    ListView YaoList;
    int IID;
    Button Submit;
    EditText RemarkTxt;

    /**
     * Runs on the main thread; message 1 carries the server's reply to the bid.
     */
    Handler h = new Handler(){
        public void handleMessage(Message m){
            switch (m.what){
                case 1:
                    String data = m.getData().getString("data");
                    // Only an all-digit, positive reply counts as a successful bid; either way the
                    // user is then taken to InquiriesOfStore.
                    if(data.matches("\\d+") && Integer.parseInt(data) > 0){//网络失败时回复为空
                        Toast.makeText(CompetStoreSaleActivity.this, R.string.my_fare_success, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(CompetStoreSaleActivity.this, R.string.commit_fail, Toast.LENGTH_SHORT).show();
                    }
                    Intent intent = new Intent();
                    intent.setClass(CompetStoreSaleActivity.this, InquiriesOfStore.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.compet_store_sale);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        setTitleBar("药店竞售");

        YaoList = (ListView) findViewById(R.id.CompetYaoList);
        RemarkTxt = (EditText) findViewById(R.id.RemarkTxt);
        Submit = (Button) findViewById(R.id.Submit);

        SearchInquieryYao();
    }

    public void SearchInquieryYao(){
        // IID is set here, not in onCreate, and defaults to 0 when the extra is missing.
        IID = this.getIntent().getIntExtra("iid",0);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // The store id is sent as 0 and isrecord as 1.
                String Url = String.format("http://www.medstore.example/m/m.aspx?action=get_iyao_byiid&inquiryid=%1$s&storeid=%2$d&isrecord=%3$d"
                        , IID
                        , 0
                        , 1
                );
                String data = _app.GetDataFromUrl(Url);
                Bundle b = new Bundle();
                b.putString("data", data);

                Message m = mHandle.obtainMessage();
                m.what = ASYN_RESULT;
                m.setData(b);
                mHandle.sendMessage(m);
            }
        };

        Thread thread = new Thread(run);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    @Override
    protected void bindListViewCustomerListener(ListView v) {

    }

    @Override
    protected void InitListViewAndAdapter(ArrayList<HashMap<String, Object>> mapData) {
        String[] from = new String[]{"YaoName", "CountTxt", "YaoImage","YaoRuleTxt","YaoCompanyTxt", "YaoPriceTxt"};
        int[] to = new int[]{R.id.YaoName, R.id.CountTxt, R.id.QuoteYaoImage, R.id.YaoRuleTxt, R.id.YaoCompanyTxt, R.id.MoneyTxt};

        // No click listener is passed, so the rows have no button handling here.
        _adapter = new InquiryAdapter(this, mapData, R.layout.compet_store_sale_list, from, to, null);
        mListView = YaoList;
    }

    @Override
    protected ArrayList<HashMap<String, Object>> ParseJsonData(String data) {
        ArrayList<HashMap<String, Object>> YaoListData = new ArrayList<HashMap<String, Object>>();

        try {
            JSONArray ja = new JSONArray(data);
            for(int i= 0; i < ja.length(); i++){
                JSONObject jo = ja.getJSONObject(i);
                HashMap<String,Object> Yao = new HashMap<String,Object>();
                Yao.put("YaoName",jo.getString("Name"));
                Yao.put("CountTxt",jo.getString("Count"));
                Yao.put("YaoPriceTxt",jo.getString("YaoPrice"));
                // Each row fetches its image over HTTP while it is parsed, so parsing takes longer
                // the more rows there are.
                Yao.put("YaoImage", HttpAgent.getHttpImage("http://www.medstore.example/admin/AdminPage/" + jo.get("YaoImage").toString()));//加载药品头像
                Yao.put("YaoRuleTxt",jo.getString("Format"));
                Yao.put("YaoCompanyTxt",jo.getString("YaoCompany"));
                Yao.put("YaoID",jo.getString("ID"));
                YaoListData.add(Yao);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return YaoListData;
    }

    @Override
    protected void SearchDataNext(int pageIndex, int pageSize) {

    }

    @Override
    protected WeiBoContent GetWeiBoContent() {
        return null;
    }

    @Override
    protected void onLocationChangedCompleted(double lat, double lng) {

    }

    public void SubmitOnClick(View view){
        YaoList.clearFocus();//正在编辑的数量、价格失去焦点时才写回列表
        Runnable run = new Runnable() {
            @Override
            public void run() {
                //获取竞售药品list
                String compet_list = "";
                // The adapter's current items are read, so counts and prices edited in the list
                // are what get sent.
                ArrayList<HashMap<String, Object>> items = _adapter.getListItem();
                if(items != null){
                    for(HashMap<String, Object> item : items){
                        // Each row becomes "id,count,price|", so id 12, count 2 and price 9.5 give
                        // "12,2,9.5|"; the last entry also ends with "|", and an empty or null
                        // list sends "".
                        compet_list += item.get("YaoID") + "," + item.get("CountTxt") + "," + item.get("YaoPriceTxt") + "|";
                    }
                }

                //获取推荐理由
                String Remark = RemarkTxt.getText().toString();
                try {
                    // The sid is the logged-in user's store id, and both the list and the remark
                    // are URL-encoded as GB2312.
                    String Url =String.format("http://www.medstore.example/m/m2.aspx?action=update_competing_sale&iid=%1$d&sid=%2$d&compet_list=%3$s&remark=%4$s"
                            ,IID
                            ,_app.getUserInfo().getStoreID()
                            ,URLEncoder.encode(compet_list, "GB2312")
                            ,URLEncoder.encode(Remark, "GB2312")
                    );

                    String data = _app.GetDataFromUrl(Url);
                    Bundle b = new Bundle();
                    b.putString("data", data);

                    Message m = h.obtainMessage();
                    m.setData(b);
                    m.what = 1;
                    h.sendMessage(m);
                } catch (UnsupportedEncodingException e) {
                    // If the encoding fails, no message is sent, so no toast is shown and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }
        };

        Thread t = new Thread(run);
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }
}
