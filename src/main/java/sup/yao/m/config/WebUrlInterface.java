/*
 * Holds the request templates for every server call the app makes, plus shared date formats and a
 * page size. Callers fill a template with String.format, passing arguments in the order its
 * specifiers name, and then fetch the resulting address, as the notice services do. Most templates
 * target the m.aspx action endpoint and the competing-sale ones target m2.aspx. A few entries are
 * fixed page or image base addresses that are used without formatting, and nothing here holds
 * mutable state apart from the shared formatter objects.
 */
package sup.yao.m.config;

import java.text.SimpleDateFormat;

public interface WebUrlInterface
{
	/**
	 * Templates mostly use positional specifiers such as %3$d, so an argument's place is set by
	 * its index and not by where it appears in the text. A %d given a floating value, or a %f
	 * given an integer, throws IllegalFormatConversionException at format time. Values are
	 * inserted verbatim, because String.format does no URL escaping.
	 */
	public static class UrlSet
	{
		public static final String StoreImageUrl="http://www.medbuy.example/";
        /**
         * Takes a single string argument, the email, which is inserted as given.
         */
        public static final String Url_ExistMember="http://www.medbuy.example/m/m.aspx?action=exist_member&email=%1$s";
        public static final String Url_MemberLogin="http://www.medbuy.example/m/m.aspx?action=login";
        
        public static final String Url_StorePublic="http://www.medbuy.example/m/m.aspx?action=get_store_public&reg=%1$d";
        public static final String Url_ExistMemberToPhone="http://www.medbuy.example/m/m.aspx?action=exists_tel&tel=%1$s";
        /**
         * Needs six arguments in index order. mtype is %4$d, so the fourth argument must be an
         * integral type while the other five may be any object.
         */
        public static final String Url_MemberRegister="http://www.medbuy.example/m/m.aspx?action=register&email=%1$s&pass=%2$s&phone=%3$s&mtype=%4$d&address=%5$s&username=%6$s";
        /**
         * %1d is a width of 1, not an index, so both specifiers take arguments in sequence: fid
         * first, then level.
         */
        public static final String Url_Category="http://www.medbuy.example/m/m.aspx?action=get_category&fid=%1d&level=%d";
        // 附近店铺
        public static final String Url_MapCurrentPosition="http://www.medbuy.example/m/m.aspx?action=search_store_position&lat=%1$f&lon=%2$f&pi=1&distance=3000";
        // 搜索店铺
        public static final String Url_searchStore="http://www.medbuy.example/m/m.aspx?action=search_store&store=%1$s&pi=%2$d&lat=%3$f&lon=%4$f&distance=%5$d";
        // 店铺详细信息
        public static final String Url_StoreDetail="http://www.medbuy.example/m/m.aspx?action=get_store&storecode=%d";
        // 店铺商品
        public static final String Url_StoreProducts="http://www.medbuy.example/m/m.aspx?action=search_store_yao&storecode=%d&key=%s&cid=%d&pi=%d&every=%d";
        //附近yao
        public static final String Url_MapNearByYao_key_SCQY="http://www.medbuy.example/m/m.aspx?action=search_near_yao&yaoname=%1$s&scqy=%2$s&pi=%3$d&lat=%4$f&lon=%5$f&distance=%7$d&every=%6$s";
        // 全国yao
        public static final String Url_searchYao_key_SCQY="http://www.medbuy.example/m/m.aspx?action=search_yao&key=%1$s&scqy=%2$s&pi=%3$d&default=%4$s";
        /**
         * The code is formatted with %1$d, so it must be passed as an integer type rather than a
         * string.
         */
        public static final String Url_YaoDetail="http://www.medbuy.example/m/m.aspx?action=get_yao&yaocode=%1$d";
        public static final String Url_delMessage = "http://www.medbuy.example/m/m.aspx?action=del_mess&userid=%1$d&messid=%2$d";   

        /**
         * Distance, page and page size are fixed in the text, so only the user id and the guid are
         * supplied.
         */
        public static final String Url_inquiry_near="http://www.medbuy.example/m/m.aspx?action=get_near_inquiry&userID=%1$d&distinct=6000&pi=1&ps=20&guid=%2$d";
        public static final String Url_msgCommit = "http://www.medbuy.example/m/m.aspx?action=add_message&userID=%1$d&title=%2$s&content=%3$s&storeID=%4$d";

        public static final String Url_messagelist = "http://www.medbuy.example/m/m.aspx?action=get_user_mess&uid=%1$d&pi=%2$d&status=-2";

        /**
         * Same query as the nearby inquiry list but with a caller-chosen page and no guid.
         */
        public static final String Url_inquiry_seller="http://www.medbuy.example/m/m.aspx?action=get_near_inquiry&userID=%1$d&distinct=6000&pi=%2$d&ps=20";
        
        /**
         * Longitude comes before latitude. For example, format(Url_UserNotice, 116.4, 39.9, 5)
         * yields lon=116.400000&lat=39.900000&pi=1&guid=5, since %f prints six decimals.
         */
        public static final String Url_UserNotice="http://www.medbuy.example/m/m.aspx?action=get_ad_mess&lon=%1$f&lat=%2$f&pi=1&guid=%3$d"; 
        /**
         * NoticeService fills this with storeID, 0, 1, guid, which gives scrope=0 and pi=1.
         */
        public static final String Url_newNotice="http://www.medbuy.example/m/m.aspx?action=get_store_mess&storeID=%1$d&scrope=%2$d&pi=%3$d&guid=%4$d";

        //buyer
        public static final String Url_buyHistory = "http://www.medbuy.example/m/m.aspx?action=get_orders";
        /**
         * Ends with the parameter name, so the order code is appended by concatenation instead of
         * formatting.
         */
        public static final String Url_buyDetail = "http://www.medbuy.example/m/m.aspx?action=get_order&ordercode=";
        
        /**
         * flag=1 is fixed; the fourth argument fills messid.
         */
        public static final String Url_StoreAddMsg="http://www.medbuy.example/m/m.aspx?action=add_message&userID=%1$d&title=%2$s&content=%3$s&flag=1&messid=%4$d";
        
        //Inquires
        public static final String Url_SeachInquiriesList="http://www.medbuy.example/m/m.aspx?action=get_selfiquiries&userID=%1$d&pi=%2$d";
        /**
         * inquiryid is %s, so any object is accepted, while storeid and isrecord must be integers.
         */
        public static final String Url_SeachInquiryDetail="http://www.medbuy.example/m/m.aspx?action=get_iyao_byiid&inquiryid=%1$s&storeid=%2$d&isrecord=%3$d";
        /**
         * Takes thirteen positional arguments, and two-digit indices such as %10$s work the same
         * way as single digits. store_list is fixed in the text and is not an argument.
         */
        public static final String Url_SubmitInquiry="http://www.medbuy.example/m/m.aspx?action=submit_iquiry&address=%1$s&disrtistyle=%2$d&expiretime=%3$s&lat=%4$f&lon=%5$f&name=%6$s&remark=%7$s&userID=%8$d&yao_list=%9$s&store_list=60&tele=%10$s&validScale=%11$d&fromtime=%12$s&fare=%13$d";
        /**
         * Both arguments are %s, so the user id and the inquiry id may be passed as numbers or
         * strings.
         */
        public static final String Url_stopinquiry_UserId="http://www.medbuy.example/m/m.aspx?action=stop_iquiry&userID=%1$s&status=1&iid=%2$s";
        
        public static final String Url_SearchVipAD="http://www.medbuy.example/m/m.aspx?action=SearchVipAD&lat=%1$f&lon=%2$f&distance=%3$d";
        
        public static final String Url_UpdateUser="http://www.medbuy.example/m/m.aspx?action=update_memberinfo&user_id=%1$s&user_name=%2$s&user_tel=%3$s&user_sex=%4$s&address=%5$s";
        
        public static final String Url_ScoreCommit = "http://www.medbuy.example/m/m.aspx?action=add_score&vipid=%1$d&service=%2$d&other=%3$d&quality=%4$d&enviroment=%5$d&userid=%6$d";

        
        public static final String get_newsinfo_key = "http://www.medbuy.example/m/m2.aspx?action=get_newsinfo_key&key=%1$s&id=%2$d&sort=%3$s";//搜索

        public static final String ExistCompent="http://www.medbuy.example/m/m2.aspx?action=exist_compent&iid=%1$s&sid=%2$d";//判断用户是否参与过竞售（true/false）
        /**
         * Nine arguments; lat and lon are %s, so their toString form is sent. CompetSaleService
         * passes 0, 1, 1, user id, guid, 0, lat, lon, 0, which gives iid=0, pi=1, pz=1, flag=0 and
         * type=0.
         */
        public static final String get_competing_store = "http://www.medbuy.example/m/m2.aspx?action=get_competing_store&iid=%1$d&pi=%2$d&pz=%3$d&uid=%4$d&guid=%5$d&flag=%6$d&lat=%7$s&lon=%8$s&type=%9$d";//竞售消息
        public static final String get_competing_yao = "http://www.medbuy.example/m/m2.aspx?action=get_competing_yao&iid=%1$d&sid=%2$d";//药店提交报价前，获取商家自己的商品列表
        public static final String update_competing_sale = "http://www.medbuy.example/m/m2.aspx?action=update_competing_sale&iid=%1$d&sid=%2$d&compet_list=%3$s&remark=%4$s";//药店提交报价信息
        public static final String select_competing_store = "http://www.medbuy.example/m/m2.aspx?action=select_competing_store&iid=%1$d&sid=%2$d&fare=%3$s&store_name=%4$s";//用户选择药店
        public static final String comment_store="http://www.medbuy.example/m/m2.aspx?action=comment_store&iid=%1$d&sid=%2$d&uid=%3$d&score=%4$d&comment=%5$s";//店铺评价打分
        public static final String ExistSelected="http://www.medbuy.example/m/m2.aspx?action=exist_selected&iid=%1$s&sid=%2$d";//判断是否被选中
        public static final String get_store_comment_list="http://www.medbuy.example/m/m2.aspx?action=get_store_comment_list&iid=%1$d&sid=%2$d&uid=%3$d&pi=%4$d&pz=%5$d";//获取评论及得分信息
        
        
        /**
         * These four addresses contain no specifiers and are used as they stand.
         */
        public static final String imageUrl = "http://www.medbuy.example/admin/AdminPage/";
        public static final String kuaiXunUrl = "http://m.medbuy.example/news.aspx";
        public static final String paiHangUrl = "http://m.medbuy.example/home/medbuy/news_list.jsp?type=1";
        public static final String linkUrl = "http://m.medbuy.example/problem.aspx";    
        
        private static final String actionUrl = "http://www.medbuy.example/m/m.aspx?action=";
        private static final String actionUrl2 = "http://www.medbuy.example/m/m2.aspx?action=";
	}
	
	public static class AppSetting
	{
		/**
		 * Formats to the second; the next two drop the seconds and the date respectively.
		 */
		public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		public static final SimpleDateFormat dateHMFormat = new SimpleDateFormat("HH:mm");
		
		/**
		 * Number of items requested per page.
		 */
		public final static int pageSize=10;
	}	
}
