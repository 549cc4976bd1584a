/*
 * Builds request URLs for the app's backend and starts one asynchronous request per call. Every
 * URL is Server plus a path segment, the ".do?" suffix and, for reads, a query string joined by
 * hand. Reads go through Task with a Task.DataListener, while writes collect BasicNameValuePair
 * fields and go through TaskPost with a TaskPost.DataListenerPost. Most methods copy the current
 * uid and token from UserCenter into TaskHttpUtil's static fields just before starting the task,
 * so that shared state holds the values from the most recent call that set them. A few methods
 * only return a URL string and leave the request to the caller.
 */
package com.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cicue.tools.Logger;
import com.solteto.ddbaobiao.UserCenter;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class API {
	
	/**
	 * Resolved once at class load: the ddbaobiao.server system property if set, otherwise the
	 * built-in host and port; being static final, a property set later is not seen.
	 */
	public static final String SERVER_IP = System.getProperty("ddbaobiao.server", "api.backend.example:80");// IP:端口
	
	
	public static final String Server = "http://" + SERVER_IP
			+ "/app-api/";// root url
	/**
	 * Each query string starts right after this "?", so the first parameter has no "&" and each
	 * later one begins with "&".
	 */
	public static final String DO = ".do?";

	/**
	 * Tag under which every built URL is logged through Logger.i.
	 */
	private static final String mTag = "ddbaobiao";

	//发送手机号码,验证码类型
	public static void getPhoneCode(Context context,
			Task.DataListener listener, String phone,String type) {
		// Phone and type are appended raw, so phone "123" and type "1" give
		// ".../common/getverificationcode.do?phone=123&type=1"; no credentials are copied here, so
		// TaskHttpUtil keeps whatever uid and token an earlier call set.
		String url = API.Server + "common/getverificationcode" + API.DO
				+ "phone=" + phone+"&type="+type;//common
		Logger.i(mTag, url);
		new Task(context,listener,"code").execute(url);
	}
	//发送手机号码,验证码类型(ByYZ)
		public static void getPhoneCodeByYZ(Context context,
				Task.DataListener listener, String phone,String type) {
			// Same query and the same "code" label as getPhoneCode; only the endpoint path
			// differs.
			String url = API.Server + "common/getverificationcodeByYZ" + API.DO
					+ "phone=" + phone+"&type="+type;//common
			Logger.i(mTag, url);
			new Task(context,listener,"code").execute(url);
		}
	//文件上传路径
	public static String postFileuplod(){
		// No request is made; the URL ends in a bare ".do?" and the caller must send the upload to
		// it itself.
		String url = API.Server + "common/fileupload" + API.DO;//common
		Logger.i(mTag, url);
		return url;
	}
	//分页获取消息
	public static void getMessage(Context context,Task.DataListener listener,String start,String limit){
		// With start "0" and limit "10" this yields ".../common/getmessages.do?start=0&limit=10".
		String url = API.Server + "common/getmessages" + API.DO+
				"start=" + start+
				"&limit="+limit;
		Logger.i(mTag, url);
		// The credentials are copied into TaskHttpUtil's static fields before the task starts; the
		// same pair of assignments precedes most requests below.
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,listener,"message").execute(url);
	}
	//分页获取任务
	public static void getTasklist(Context context,Task.DataListener listener,String start,String limit){
		String url = API.Server + "common/gettasklist" + API.DO+
				"start=" + start+
				"&limit="+limit;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		// Logs the uid just copied, after the URL.
		Logger.i(mTag, TaskHttpUtil.uid);
		new Task(context,listener,"tasklist").execute(url);
	}
	//确认保单
	public static void notecarinfo(Context context,TaskPost.DataListenerPost listener,String taskid,String plateno,String brand,String name,String insurance,
			String maintainrecord,String lastrepairtime,String biaozhuid,String dipanNo){
		// A POST whose URL carries no query; every field goes in the body list handed to TaskPost.
		String url = API.Server + "common/notecarinfo" + API.DO;
		Logger.i(mTag, url);
		ArrayList<BasicNameValuePair> bodyParams =new ArrayList<BasicNameValuePair>();
    	bodyParams.add(new BasicNameValuePair("taskeid",taskid));
    	bodyParams.add(new BasicNameValuePair("plateno",plateno));
    	bodyParams.add(new BasicNameValuePair("brand",brand));
    	bodyParams.add(new BasicNameValuePair("name",name));
    	bodyParams.add(new BasicNameValuePair("insurance",insurance));
    	bodyParams.add(new BasicNameValuePair("maintainrecord",maintainrecord));
    	bodyParams.add(new BasicNameValuePair("lastrepairtime",lastrepairtime));
    	bodyParams.add(new BasicNameValuePair("biaozhuid",biaozhuid));
    	// The dipanNo argument is sent under the field name chassisNo.
    	bodyParams.add(new BasicNameValuePair("chassisNo",dipanNo));
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		// Body and credentials must both be in place before execute, which is why the task is
		// started last.
		new TaskPost(context,listener,bodyParams,"notecarinfo").execute(url);
	}
	//获取保单
	public static void carinfo(Context context,Boolean needDialog,Task.DataListener listener){
		// No identifying parameter is sent; needDialog is passed to the four-argument Task
		// constructor, unlike the three-argument form used by the paged lists.
		String url = API.Server + "common/carinfo" + API.DO;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,needDialog,listener,"carinfo").execute(url);
	}
	//任务详情评价分页获取
	public static void getevaluatelist(Context context,Task.DataListener listener,String start,String limit,String baobiaoid,String baobiaotype){
		// Start "0", limit "10", baobiaoid "7" and baobiaotype "2" produce
		// "...getevaluatelist.do?start=0&limit=10&baobiaoid=7&baobiaotype=2".
		String url = API.Server + "common/getevaluatelist" + API.DO+
				"start=" + start+
				"&limit="+limit+
				"&baobiaoid="+baobiaoid+
				"&baobiaotype="+baobiaotype;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,listener,"getevaluatelist").execute(url);
	}
	//获取启动图片
	public static void getstartimage(Context context,Task.DataListener listener){
		// No parameters are sent beyond the shared credentials.
		String url = API.Server + "common/getstartimage" + API.DO;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,listener,"getstartimage").execute(url);
	}
	//获取最新版本号
	public static void getLastVersion(Context context,Task.DataListener listener){
		String url = API.Server + "common/getlastversion" + API.DO;
		Logger.i(mTag, url);
		// Sent without refreshing TaskHttpUtil's uid and token.
		new Task(context,listener,"lastversion").execute(url);
	}
	//发布评价
	public static void addevaluate(Context context,TaskPost.DataListenerPost listener,String taskid,String level,String content){
		String url = API.Server + "common/addevaluate" + API.DO;
		Logger.i(mTag, url);
		ArrayList<BasicNameValuePair> bodyParams =new ArrayList<BasicNameValuePair>();
    	// Fields go in the body in the order taskid, level, content.
    	bodyParams.add(new BasicNameValuePair("taskid",taskid));
    	bodyParams.add(new BasicNameValuePair("level",level));
    	bodyParams.add(new BasicNameValuePair("content",content));
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new TaskPost(context,listener,bodyParams,"addevaluate").execute(url);
	}
	//根据id获取任务
	public static void gettask(Context context,Boolean needDialog,Task.DataListener listener,String id){
		// The id is the only query value, appended without encoding.
		String url = API.Server + "common/gettask" + API.DO+
				"id="+id;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,needDialog,listener,"gettask").execute(url);
	}
	//获取推广码
	public static void getcode(Context context,Boolean needDialog,Task.DataListener listener){
		String url = API.Server + "common/getcode" + API.DO;
		Logger.i(mTag, url);
		// Starts the request without copying uid or token from UserCenter first.
		new Task(context,needDialog,listener,"getcode").execute(url);
	}
	//检查城市是否显示
	public static void checkcityshow(Context context,Boolean needDialog,Task.DataListener listener,String cityCode){
		// The cityCode argument is sent under the query name cityid.
		String url = API.Server + "common/checkcityshow" + API.DO+
				"cityid="+cityCode;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,needDialog,listener,"checkcityshow").execute(url);
	}
	//获取服务人员位置
	public static void getlocation(Context context,Boolean needDialog,Task.DataListener listener,String biaocheid){
		// The only endpoint here under the biaoshi/ path; biaocheid goes in the query.
		String url = API.Server + "biaoshi/getlocation" + API.DO+
				"biaocheid=" + biaocheid;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,needDialog,listener,"getlocation").execute(url);
	}
	//司机注册
	public static String getRegister(){
		// Returns the URL only; this and the three methods after it leave sending the request, and
		// any credentials, to the caller.
		String url = API.Server + "biaozhu/userregister" + API.DO;
		Logger.i(mTag, url);
		return url;
	}
	//登录
	public static String getLoginByPassword(){
		String url = API.Server + "biaozhu/byPasswordLogin" + API.DO;
		Logger.i(mTag, url);
		return url;
	}
	//司机注册
	public static String getRegisterPWD(){
		String url = API.Server + "biaozhu/userregisterPWD" + API.DO;
		Logger.i(mTag, url);
		return url;
	}
	//找回密码
	public static String getfindPWD(){
		String url = API.Server + "biaozhu/findPassword" + API.DO;
		Logger.i(mTag, url);
		return url;
	}
	//获取司机信息
	public static void getUserinfo(Context context,Boolean needDialog,Task.DataListener listener){
		String url = API.Server + "biaozhu/userinfo" + API.DO;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		// TextUtils.isEmpty is true for null or "", so without a logged-in uid and token the
		// method returns before any task starts and the listener is never called; the empty values
		// have already been written to TaskHttpUtil by then.
		if(TextUtils.isEmpty(TaskHttpUtil.uid) || TextUtils.isEmpty(TaskHttpUtil.token)){
			return;
		}
		new Task(context,needDialog,listener,"userinfo").execute(url);
	}
	//更新图片
	public static void getChangephoto(Context context,TaskPost.DataListenerPost listener,String photo){
		// The photo argument is posted as the single body field photo.
		String url = API.Server + "biaozhu/changephoto" + API.DO;
		Logger.i(mTag, url);
		ArrayList<BasicNameValuePair> bodyParams =new ArrayList<BasicNameValuePair>();
		bodyParams.add(new BasicNameValuePair("photo",photo));
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new TaskPost(context,listener,bodyParams,"changephoto").execute(url);
	}
	//分页获取文章
	public static void getArticlelist(Context context,Task.DataListener listener,String start,String limit){
		String url = API.Server + "biaozhu/getarticlelist" + API.DO+
				"start=" + start+
				"&limit="+limit;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,listener,"getarticlelist").execute(url);
	}
	//根据类型获取推广
	public static void getAdvertiselist(Context context,Task.DataListener listener,String type){
		// The type argument travels as advertisetype, and the same word is the label given to
		// Task.
		String url = API.Server + "biaozhu/getadvertiselist" + API.DO+
				"advertisetype=" + type;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,listener,"advertisetype").execute(url);
	}
	public static String gethtml(String id){
		// Builds a URL only, with the id appended raw, and performs no request.
		String url = API.Server + "biaozhu/gethtml" + API.DO+
				"id=" + id;
		Logger.i(mTag, url);
		return url;
	}
	//分页获取保件列表
	public static void getinsurancelist(Context context,Task.DataListener listener,String start,String limit){
		// Paged like getMessage: start and limit are the only query values.
		String url = API.Server + "biaozhu/getinsurancelist" + API.DO+
				"start=" + start+
				"&limit="+limit;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,listener,"getinsurancelist").execute(url);
	}
	//获取标车列表
	public static void getbaobiaolist(Context context,Task.DataListener listener,String latitude,String longitude){
		// Latitude and longitude are passed as strings and appended exactly as the caller
		// formatted them.
		String url = API.Server + "biaozhu/getbaobiaolist" + API.DO+
				"latitude=" + latitude+
				"&longitude="+longitude;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,listener,"getbaobiaolist").execute(url);
	}
	//获取标居详情
	public static void getbiaoju(Context context,Task.DataListener listener,String id){
		String url = API.Server + "biaozhu/getbiaoju" + API.DO+
				"id=" + id;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,listener,"getbiaoju").execute(url);
	}
	//获取标车详情
	public static void getbiaoche(Context context,Boolean needDialog,Task.DataListener listener,String id){
		// Same id query as getbiaoju, but with needDialog passed through to Task.
		String url = API.Server + "biaozhu/getbiaoche" + API.DO+
				"id=" + id;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,needDialog,listener,"getbiaoche").execute(url);
	}
	//新建任务
	public static void addtask(Context context,TaskPost.DataListenerPost listener,String type,String brand,String address,
			String latitude,String longitude,String maintenancetype,String voicedescription,String textdescription,String images,String maintenancetime){
		// Ten body fields in the fixed order below; none of them is checked here, so empty strings
		// are sent as empty values.
		String url = API.Server + "biaozhu/addtask" + API.DO;
		Logger.i(mTag, url);
		ArrayList<BasicNameValuePair> bodyParams =new ArrayList<BasicNameValuePair>();
    	bodyParams.add(new BasicNameValuePair("type",type));
    	bodyParams.add(new BasicNameValuePair("brand",brand));
    	bodyParams.add(new BasicNameValuePair("address",address));
    	bodyParams.add(new BasicNameValuePair("latitude",latitude));
    	bodyParams.add(new BasicNameValuePair("longitude",longitude));
    	bodyParams.add(new BasicNameValuePair("maintenancetype",maintenancetype));
    	bodyParams.add(new BasicNameValuePair("voicedescription",voicedescription));
    	bodyParams.add(new BasicNameValuePair("textdescription",textdescription));
    	bodyParams.add(new BasicNameValuePair("images",images));
    	bodyParams.add(new BasicNameValuePair("maintenancetime",maintenancetime));
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new TaskPost(context,listener,bodyParams,"addtask").execute(url);
	}
	//标车、标居接受取消标志任务
	public static void taskoper(Context context,TaskPost.DataListenerPost listener,String taskid,String oper,String reasion,String reasiondesc,String paytype,String price){
		// All six arguments are posted every time, whatever the value of oper.
		String url = API.Server + "biaozhu/taskoper" + API.DO;
		Logger.i(mTag, url);
		ArrayList<BasicNameValuePair> bodyParams =new ArrayList<BasicNameValuePair>();
    	bodyParams.add(new BasicNameValuePair("taskid",taskid));
    	bodyParams.add(new BasicNameValuePair("oper",oper));
    	bodyParams.add(new BasicNameValuePair("reasion",reasion));
    	bodyParams.add(new BasicNameValuePair("reasiondesc",reasiondesc));
    	bodyParams.add(new BasicNameValuePair("paytype",paytype));
    	bodyParams.add(new BasicNameValuePair("price",price));
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new TaskPost(context,listener,bodyParams,"taskoper").execute(url);
	}
	//获取标居列表
	public static void getBiaojulist(Context context,Task.DataListener listener,String start,String limit,String sort,String latitude,String longitude,String keywords) {
		// Only keywords is percent-encoded via Uri.encode, so "a b" becomes "a%20b" and an "&" in
		// it cannot split the query; the other values are appended as given.
		String url = API.Server + "biaozhu/getbiaojulist" + API.DO+
				"start=" + start+
				"&limit="+limit+
				"&sort="+sort+
				"&latitude=" + latitude+
				"&longitude="+longitude +
				"&keywords=" + Uri.encode(keywords);

		Logger.i(mTag, url);
		// This list is requested without copying uid or token first.
		new Task(context,listener,"biaojulist").execute(url);
	}
	//分页获取积分兑换商品
	public static void getGoodslist(Context context,Task.DataListener listener,String start,String limit) {
		String url = API.Server + "biaozhu/getgoodslist" + API.DO+
				"start=" + start+
				"&limit="+limit;

		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,listener,"getgoodslist").execute(url);
	}
	//获取标柜
	public static void getbiaoguilist(Context context,Task.DataListener listener,String latitude,String longitude,String start,String limit) {
		// Location precedes start and limit in this query.
		String url = API.Server + "biaozhu/getbiaoguilist" + API.DO+
				"latitude=" + latitude+
				"&longitude=" + longitude +
				"&start=" + start+
				"&limit="+limit;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,listener,"getbiaoguilist").execute(url);
	}
	//获取预支付id
	public static void gettenprepayid(Context context,Task.DataListener listener,String taskid,String price) {
		// Unlike the rest, this path sits directly under Server: taskid "5" and price "10" give
		// ".../app-api/gettenprepayid.do?taskid=5&price=10".
		String url = API.Server + "gettenprepayid" + API.DO+
				"taskid=" + taskid+
				"&price=" + price;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,listener,"gettenprepayid").execute(url);
	}
	//获取积分商品详情
	public static void getgoodsDetail(Context context,Task.DataListener listener,String goodId) {
		// The goodId argument is sent under the query name goodsId.
		String url = API.Server + "biaozhu/getgoodsDetail" + API.DO+
				"goodsId=" + goodId;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,listener,"getgoodsDetail").execute(url);
	}
	//分页获取常见问题列表
	public static void getHelplist(Context context,Task.DataListener listener,String start,String limit) {
		// Query built as start then limit, matching the other paged lists.
		String url = API.Server + "biaozhu/getHelplist" + API.DO+
		"start=" + start+
		"&limit="+limit;
		Logger.i(mTag, url);
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new Task(context,listener,"getHelplist").execute(url);
	}
	//反馈
	public static void feedback(Context context,TaskPost.DataListenerPost listener,String content){
		// The feedback text is posted in the body, not the query, so it needs no URL encoding.
		String url = API.Server + "biaozhu/feedback" + API.DO;
		Logger.i(mTag, url);
		ArrayList<BasicNameValuePair> bodyParams =new ArrayList<BasicNameValuePair>();
		bodyParams.add(new BasicNameValuePair("content",content));
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new TaskPost(context,listener,bodyParams,"feedback").execute(url);
	}
	//修改昵称
	public static void changeNickName(Context context,TaskPost.DataListenerPost listener,String nickName){
		// Same single-field POST shape as feedback and changephoto, with the field named nickName.
		String url = API.Server + "biaozhu/changeNickName" + API.DO;
		Logger.i(mTag, url);
		ArrayList<BasicNameValuePair> bodyParams =new ArrayList<BasicNameValuePair>();
		bodyParams.add(new BasicNameValuePair("nickName",nickName));
		TaskHttpUtil.uid  = UserCenter.getUid();
		TaskHttpUtil.token  = UserCenter.getToken();
		new TaskPost(context,listener,bodyParams,"changeNickName").execute(url);
	}
}
