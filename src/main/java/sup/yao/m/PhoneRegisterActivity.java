/*
 * Collects a phone-based registration form and sends it to the server as one GET request built
 * from the form fields. onCreate sets up three listeners. The submit button calls submit. A focus
 * change on the phone field asks the server whether the number exists and clears the field if the
 * reply is "True". The checkbox switches the password field's input type. Both network calls run
 * on a new thread through _app.GetDataFromUrl and return to the UI thread with runOnUiThread
 * before touching views. submit copies widget text into the fields below, and the UI-thread
 * callback later reads them.
 */
package sup.yao.m;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import sup.Biz.BaseActivity;
import sup.webdao.framework.CommonUtility;
import sup.yao.biz.constants.UserInfo;
import sup.yao.biz.constants.WeiBoContent;

public class PhoneRegisterActivity extends BaseActivity {

	 private RadioGroup StatusGroup ;        //用户的注册状态，0-个人，1-商家
	 private EditText userPwd ;		        //用户注册的密码	
	 private EditText userPhone ;			//用户手机号
	 private Button commitButton ; 		    //提交按钮
	 private EditText AddressTxt; 			//地址
	 private EditText userNameTxt ;			//用户名
	 
	 private String phone="" ;		 		//用户的电话号码
	 /**
	  * Set only when one of the two radio buttons is checked; with neither checked, submit keeps
	  * the previous value, which starts at 0.
	  */
	 private int status ;		 	 	    //用户的注册状态，0-个人，1-商家
	 private String pwd ;       			//用户注册的密码	
	 private String userName ;  			//用户名
	 private String address ="" ;		 	//用户的地址
	 private String email ;		 			//用户的电子邮箱
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_register);
		//添加该Activity到全局的Activity集合里
		MyApplication.getInstance().addActivity(this);
		initView();
		// URLEncoder can throw UnsupportedEncodingException inside submit; it is only printed, so
		// the user sees no toast and nothing is sent.
		commitButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try {
					 submit();				//提交注册信息
				   } catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				          }	
			      }
		   });
		
		//焦点变化时，检查该电话是否已经注册过
		userPhone.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			// Fires on both gaining and losing focus; an empty field skips the check, and
			// Uri.encode escapes the number before it goes into the query.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			   String user_phone=userPhone.getText().toString() ;
	           if(!user_phone.equals("")) {
	        	   String url = String.format("http://www.pharmacy-app.example/m/m.aspx?action=exists_tel&tel=%1$s",Uri.encode(user_phone));
		           new Thread() {
		           	public void run() {
		           String str = _app.GetDataFromUrl(url);
				           runOnUiThread(new Runnable() {
				           	public void run() {
		           // Only the exact reply "True" counts as already registered; any other reply,
		           // including an empty one, leaves the typed number in place.
		           if(str.equals("True")){		//如果已存在，那么清空输入框
		        	   Toast toast=Toast.makeText(getApplicationContext(), "电话已被注册", Toast.LENGTH_LONG) ;
		        	    toast.setGravity(Gravity.TOP, 0, 0); toast.show();
		        	    userPhone.setText("");
		           }
				           	}
				           });
		           	}
		           }.start();
	           }
			}
		   });
		
		//暂时显示密码
		CheckBox checkBox = (CheckBox) this.findViewById(R.id.ShowPassChk);  
		checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){  
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
	      if (isChecked) {  //获取CheckBox是否处于被选中的状态，选中则true
	    	  userPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示密码
	      } else {
	    	  // Unchecking restores the text class together with the password variation, so the
	    	  // characters are masked again.
	    	  userPwd.setInputType(InputType.TYPE_CLASS_TEXT | 
	    			  InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码
	    	}  
	      }});  
	   }
	
	 public void initView(){
		    StatusGroup = (RadioGroup)findViewById(R.id.register_status) ;
	        userPwd = (EditText)findViewById(R.id.register_pwd) ;
	        userPhone=(EditText)findViewById(R.id.register_phone) ;
	        commitButton=(Button)findViewById(R.id.registerCommit) ;
	        AddressTxt=(EditText)findViewById(R.id.register_address) ;
	        userNameTxt=(EditText)findViewById(R.id.register_username) ;
	      }
	 
	 public void submit() throws UnsupportedEncodingException{
		 // Checks run in order: empty phone, then a phone that CommonUtility.IsNumber rejects,
		 // then empty password. Each failure shows its own toast and sends nothing. The number
		 // check runs on the untrimmed text, and the stored phone is trimmed afterwards.
		 if(userPhone.getText().toString().equals("")){
			 Toast.makeText(getApplicationContext(), getString(R.string.Email_phone_Empty), Toast.LENGTH_SHORT).show();  
		  }else {
			  //如果电话不为空，那么检查格式
			  if(userPhone.getText().toString().length()>0){
				  if(!CommonUtility.IsNumber(userPhone.getText().toString())){
					  Toast.makeText(getApplicationContext(), getString(R.string.phoneForm), Toast.LENGTH_SHORT).show();  
					  return ;
				  }else {
					  phone=userPhone.getText().toString().trim() ;
				  }
				}
			  if(userPwd.getText().toString().equals("")){
				  Toast.makeText(getApplicationContext(), getString(R.string.pwdEmpty), Toast.LENGTH_SHORT).show(); 
			  }else {
				  
				  	userName=userNameTxt.getText().toString() ;
					switch(StatusGroup.getCheckedRadioButtonId()){
					case R.id.status_buyer:
					          status=0 ;  //个人
			                  break;
					case R.id.status_saler:
					          status=1 ;  //商家
			                  break;
					   }
					
					address=AddressTxt.getText().toString() ;
					pwd = userPwd.getText().toString() ;		
				// Password, address and user name are URL-encoded as GB2312, while phone goes in
				// as validated. status fills the %4$d slot, so a merchant with phone 12345 yields
				// "...&phone=12345&mtype=1&...".
				String url=String.format("http://www.pharmacy-app.example/m/m.aspx?action=register&email=%1$s&pass=%2$s&phone=%3$s&mtype=%4$d&address=%5$s&username=%6$s",email,URLEncoder.encode(pwd,"GB2312"),phone,status,URLEncoder.encode(address,"GB2312"),URLEncoder.encode(userName,"GB2312")) ;
				 
	           new Thread() {
	           	public void run() {
	           String str= _app.GetDataFromUrl(url) ;
			           runOnUiThread(new Runnable() {
			           	public void run() {
	           // Success means a non-empty reply that parses to a positive integer, which is the
	           // new user's id. For example, "57" succeeds and "0" shows the failure toast.
	           if(!str.equals("") && Integer.parseInt(str.toString())>0){
	        	   // Merchants go straight to MainActivity and nothing is stored. Buyers get a
	        	   // UserInfo saved in _app before they are sent to UserCenterActivity.
	        	   if(status==1){	//如果注册成功并且该用户为商家，那么跳转到主界面
	        		   Toast.makeText(getApplicationContext(), getString(R.string.success_register), Toast.LENGTH_SHORT).show();  
	        		   Intent intent=new Intent(PhoneRegisterActivity.this,MainActivity.class) ;
                       startActivity(intent);
	        	   }else {
	        		   UserInfo ui=new UserInfo() ;
		               ui.setAddress(address);ui.setEmail(email);ui.setPassword(pwd);
				       ui.setTel(phone);ui.setUserName(userName);ui.setUnID(Integer.parseInt(str.toString()));
				       // The default sex "男" makes ProfileActivity.setText select the male radio
				       // button for this user.
				       ui.setSex("男");
				       _app.setUserInfo(ui);			  	    
					   Toast.makeText(PhoneRegisterActivity.this, "注册成功，直接跳转到用户中心!", Toast.LENGTH_LONG).show() ;
                       Intent intent = new Intent() ;
                       intent.setClass(PhoneRegisterActivity.this,UserCenterActivity.class) ;
                       startActivity(intent) ;
				}
	        	   }
	        else{
	        	Toast.makeText(getApplicationContext(), getString(R.string.fail_register), Toast.LENGTH_SHORT).show();     
	        }
			           	}
			           });
	           	}
	           }.start();
	        }}}   
	   @Override
	    protected void onResume() {
	        super.onResume();//友盟统计单页面使用时长
	        MobclickAgent.onResume(this);
	    }
	    @Override
	    protected void onPause() {
	        super.onPause();
	        //友盟统计单页面使用时长
	       MobclickAgent.onPause(this);
	      
	       } 
	   /**
	    * No-op location callback; this screen does not use location.
	    */
	   @Override
		protected void onLocationChangedCompleted(double lat, double lon) {
			
		}
		
		@Override
		protected WeiBoContent GetWeiBoContent() {
			return null;
		}

}
