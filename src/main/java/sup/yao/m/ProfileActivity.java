/*
 * Shows the signed-in user's profile from _app.getUserInfo() and lets the user edit name, phone,
 * address and sex in place. setText fills both the read-only TextViews and the hidden EditTexts,
 * and downEdit then shows the read-only set. SaveMessage toggles the button between its two
 * labels: the first press calls showEdit, and the second sends an update request on a background
 * thread. On a non-zero reply, the edited values are written back into the shared UserInfo and a
 * new ProfileActivity is started so the views reload. A separate password dialog checks two inputs
 * with commit and uses the private mShowing flag to stay open when commit returns false.
 */
package sup.yao.m;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

import org.json.JSONException;

import sup.Biz.BaseActivity;
import sup.yao.biz.constants.UserInfo;
import sup.yao.biz.constants.WeiBoContent;

public class ProfileActivity extends BaseActivity {

	private RadioButton rb; 				//定义用户选中的性别 
	/**
	 * The gender listener keeps this in step with the checked radio button, and it is sent as
	 * user_sex. setText's gender.check runs after that listener is installed, so the value follows
	 * the stored sex.
	 */
	private int sex_id=1 ;					//1 男，0 女：打开时按会员的性别选中 Gender
	private TextView privateNameText=null ;	//姓名
	private TextView privateSexText=null ;	//性别
	private TextView privateTelText=null ;	//电话
	private TextView privateEmailText=null;	//邮箱
	private TextView privateAddressText=null ;	//地址
	
	private String privateUnid=null ;		//用户id
	private TextView privateCreateText=null ;	    //注册时间
	private TextView privateUpdateText=null ;	    //更新时间
	private TextView privatepwdText=null ;			//密码
	
	private RadioGroup gender = null ;			//用户性别
	private TextView privateWaring = null ;     //用户信息修改后提示
	
	private ImageButton alterBtn = null ;		//修改密码按钮
	/**
	 * Holds the reflected mShowing field of the dialog's superclass; both dialog buttons reassign
	 * it on each click.
	 */
	private Field field=null ;                  //用来改变dialog继承类的标志位
	private AlertDialog.Builder alert=null ;				//点击修改交换密码弹出的对话框
	
	private EditText privateNameTextEdit = null ;  //修改姓名
	private EditText privateTelTextEdit = null ;	//修改电话
	
	private EditText privateAddressEdit = null ;	//修改地址
	private Button SaveBtn = null ;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the window rejects the custom
		// title feature.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.profile);
		//添加该Activity到全局的Activity集合里
		MyApplication.getInstance().addActivity(this);
		//设置信息
	    setTitleBar(getString(R.string.lable_usercent));
		// initView must run before setText, which writes into the views it looks up and relies on
		// the gender listener already being set.
		initView();
		 //设置文本框
		 try {
			// setText reads everything from _app.getUserInfo(); a JSONException is only printed,
			// leaving the views unfilled.
			setText();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		 
		 alterBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				showAlertDialog() ;	//显示修改密码对话框
			}});}
		 
	 private void initView(){
		    privateNameText=(TextView)findViewById(R.id.private_Name); 
		    privateSexText=(TextView)findViewById(R.id.private_Sex); 
            privateTelText=(TextView)findViewById(R.id.private_Tel); 
            privateEmailText=(TextView)findViewById(R.id.private_Email); 
            privateCreateText=(TextView)findViewById(R.id.private_Create); 
            privateUpdateText=(TextView)findViewById(R.id.private_Update);
            privatepwdText=(TextView)findViewById(R.id.private_PWD);
            privateAddressText=(TextView)findViewById(R.id.private_Address);
            alterBtn=(ImageButton)findViewById(R.id.alterPwd) ;
            
            //修改姓名，手机号，地址
            privateNameTextEdit=(EditText)findViewById(R.id.private_Name_edit) ;
            privateTelTextEdit=(EditText)findViewById(R.id.private_Tel_edit) ;
            privateAddressEdit=(EditText)findViewById(R.id.private_Address_edit) ;
            
            //修改个人信息提示
            privateWaring=(TextView)findViewById(R.id.waring) ;
            SaveBtn=(Button)findViewById(R.id.modify_btn) ;
	        //用户的性别
		    gender = (RadioGroup)findViewById(R.id.Gender) ;         
	     
	        // This starting label is the state SaveMessage checks to enter edit mode.
	        SaveBtn.setText("修改") ;
	        SaveBtn.setOnClickListener(new SaveMessage()) ;
	        
	      //根据选中的Radio设置性别
	        gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
				 public void onCheckedChanged(RadioGroup group, int checkedId) {  
				 rb = (RadioButton) findViewById(group.getCheckedRadioButtonId()); 
		         // Only a button labelled exactly "男" maps to 1; any other label maps to 0.
		         if("男".equals(rb.getText().toString())){  
		               sex_id=1 ; 	//男性
		       		}else sex_id=0 ;
		      }
		   });  
	        
	    }
	 
	 /**
	  * Builds a new dialog on every click, with freshly inflated old and new password fields.
	  */
	 private void showAlertDialog(){	//点击修改密码弹出对话
		 View layout = getLayoutInflater().inflate(R.layout.dialong_pwd,null) ; 
		 final  EditText oldText=(EditText)layout.findViewById(R.id.old_pwd) ;
		 final  EditText newText=(EditText)layout.findViewById(R.id.new_pwd) ;
		 alert=new AlertDialog.Builder(this);
		 alert.setTitle(getString(R.string.alterPwd))
		      .setView(layout)	
		      .setIcon(R.drawable.logo)
		      .setView(layout)
		      .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
		   
				public void onClick(DialogInterface dialog, int which) {
				   String oldPwd=oldText.getText().toString().trim() ;
				   String newPwd=newText.getText().toString().trim() ;
				   boolean result=commit(oldPwd,newPwd) ;
				   try {
					// Sets mShowing on the dialog's superclass before the button's automatic
					// dismiss runs. false makes that dismiss skip, so the dialog stays open when
					// commit rejects the input; true lets it close. Reflection errors are printed,
					// and the dialog then closes as usual.
					field=dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, result);	//如果输入不合法，点击确认不关闭对话框
				   } catch (Exception e) {
					  e.printStackTrace();
				      }
				   }
		        
		     }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {  
		    	   public void onClick(DialogInterface dialog, int which) {  
		    		   try {
						// Cancel always sets the flag back to true, so the dialog closes even
						// after a rejected submit left it false.
						field=dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					   } catch (Exception e) {
						  e.printStackTrace();
					      }
		   		     }
		        }).create().show() ;
		   }    
	 /**
	  * Returns true only if both entries are non-empty, equal to each other and at least 6
	  * characters long; every failed check shows its own toast and returns false. For example,
	  * "abc" and "abc" fail the length check. No request is sent from here.
	  */
	 private boolean commit(String oldPwd,String newPwd){
		 
		boolean result=false ;
	    if(oldPwd.equals("")||newPwd.equals("")){
	     	Toast.makeText(getApplicationContext(),getString(R.string.cantEmpty), Toast.LENGTH_SHORT).show();  
 	      }
	    else if(!oldPwd.equals(newPwd)){
		  Toast.makeText(getApplicationContext(),getString(R.string.old_new), Toast.LENGTH_SHORT).show();  
	    }
	    else if (oldPwd.length()<6){
		  Toast.makeText(getApplicationContext(),getString(R.string.minlenth), Toast.LENGTH_SHORT).show(); 
	    }else {
	        Toast.makeText(getApplicationContext(),"还没有实现！", Toast.LENGTH_SHORT).show();
	        result=true ; 
	    }
	    return result ;  
	   }
			
	/**
	 * The email, password, create-time and update-time views are left visible in both modes; only
	 * name, sex, phone and address swap.
	 */
	private void showEdit(){
		  //隐藏原来的信息
		  privateNameText.setVisibility(View.GONE); privateSexText.setVisibility(View.GONE);   
		  privateTelText.setVisibility(View.GONE); privateAddressText.setVisibility(View.GONE);
		  
		  gender.setVisibility(View.VISIBLE);
		  privateAddressEdit.setVisibility(View.VISIBLE);
		  privateTelTextEdit.setVisibility(View.VISIBLE);
		  privateNameTextEdit.setVisibility(View.VISIBLE);
			}
	/**
	 * Reverses showEdit: the read-only views come back and the gender group and edit fields are
	 * hidden.
	 */
	private void downEdit(){
		  //释放修改后的信息
		  privateNameText.setVisibility(View.VISIBLE); privateSexText.setVisibility(View.VISIBLE);   
		  privateTelText.setVisibility(View.VISIBLE); privateAddressText.setVisibility(View.VISIBLE);
		  
		  gender.setVisibility(View.GONE);
		  privateAddressEdit.setVisibility(View.GONE);
		  privateTelTextEdit.setVisibility(View.GONE);
		  privateNameTextEdit.setVisibility(View.GONE);
		    	}
    
	/**
	 * Also called indirectly on a save: the new instance started after a successful update runs it
	 * again against the changed UserInfo.
	 */
	public void setText() throws JSONException {
		
		        UserInfo ui=_app.getUserInfo() ;
			    String email=ui.getEmail() ;
			    String CreateTime=ui.getCreateTime() ;
			    String UpdateTime=ui.getRedDate() ;
			    String Tel=ui.getTel() ;
			    String name=ui.getUserName() ;
			    String Address=ui.getAddress() ;
			    // Kept as a string so it can be dropped into the update URL as user_id.
			    privateUnid=Integer.toString(ui.getUnID()) ;
			    privateNameText.setText(name); privateEmailText.setText(email);privatepwdText.setText(ui.getPassword());
			    privateCreateText.setText(CreateTime) ; 
			    privateTelText.setText(Tel); 
			   
			    privateUpdateText.setText(UpdateTime);privateAddressText.setText(Address);
			    String sex=ui.getSex().trim() ;
			    // Sex "0" or "女" counts as female; anything else, such as "1", "男" or an empty
			    // string, counts as male. The label and the radio button use the same rule.
			    if(!sex.equals("0")&&!sex.equals("女")) privateSexText.setText("男"); else privateSexText.setText("女");
			    gender.check(sex.equals("0")||sex.equals("女") ? R.id.radioFemale : R.id.radioMale);
			    
			    //初始话修改过后的信息
			    privateNameTextEdit.setText(name);
			    privateTelTextEdit.setText(Tel);
			    privateAddressEdit.setText(Address) ;
			    downEdit() ;	
		  }
    
    class SaveMessage implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String btnText=SaveBtn.getText().toString() ;
			// The first press switches to edit mode and relabels the button; the second press
			// validates and saves.
			if(btnText=="修改"){
				showEdit() ;
				SaveBtn.setText("保存");
			}
			else if(btnText=="保存"){
			  try {
				String privateNameText=privateNameTextEdit.getText().toString().trim() ;
				// An empty name shows a warning and sends nothing, but still falls through to
				// downEdit and the relabel below.
				if(privateNameText.equals(""))
					privateWaring.setText("用户名不可以为空") ;
				else {
					// Name, address and phone are URL-encoded as GB2312; sex_id fills the %4$s
					// slot as "1" or "0".
					privateNameText=java.net.URLEncoder.encode(privateNameText,"gb2312") ;
					String AddressText= java.net.URLEncoder.encode(privateAddressEdit.getText().toString().trim(),"GB2312") ;
					String privateTelText=privateTelTextEdit.getText().toString() ;
					
					String Url=String.format("http://www.pharmacy-app.example/m/m.aspx?action=update_memberinfo&user_id=%1$s&user_name=%2$s&user_tel=%3$s&user_sex=%4$s&address=%5$s",
							privateUnid,privateNameText,URLEncoder.encode(privateTelText,"GB2312"),sex_id,AddressText) ;   
					new Thread() {
						public void run() {
		            String num= _app.GetDataFromUrl(Url);       //修改信息之后的返回结果
							runOnUiThread(new Runnable() {
								public void run() {
		             // Any reply other than "0" or an empty string counts as success, for example
		             // "1". The shared UserInfo is then updated from the trimmed edit fields, and
		             // a new ProfileActivity is started so setText re-reads them.
		             if(!num.toString().equals("0") && !num.equals("")){
		            	 privateWaring.setText("更新成功") ;
		            	 //重新设置用户得信息
		            	 _app.getUserInfo().setUserName(privateNameTextEdit.getText().toString().trim());
		            	 _app.getUserInfo().setTel(privateTelTextEdit.getText().toString().trim());
		            	 _app.getUserInfo().setAddress(privateAddressEdit.getText().toString().trim());
		            	 if(sex_id==1) _app.getUserInfo().setSex("男");else _app.getUserInfo().setSex("女");
	                	 //重新初始化ProfileActivity
		            	 Intent intent=new Intent() ;
		            	 intent.setClass(ProfileActivity.this, ProfileActivity.class) ;
		            	 startActivity(intent);
		             }
		            else privateWaring.setText("服务器繁忙请稍候再试") ;
								}
							});
						}
					}.start();
				}  
				   } catch (UnsupportedEncodingException e){
					   e.printStackTrace();
				       }
			   // Runs as soon as the thread starts, without waiting for the reply, so the screen
			   // returns to read-only mode showing the old values until the new activity appears.
			   downEdit () ;
			   SaveBtn.setText("修改");
			 }
		}
		}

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
	    
	    @Override
		protected void onLocationChangedCompleted(double latitude,
				double longtitude) {
			
		}
		
		@Override
		protected WeiBoContent GetWeiBoContent() {
			
			return null;
		}

}
