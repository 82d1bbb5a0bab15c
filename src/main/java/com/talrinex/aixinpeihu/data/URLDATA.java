/*
 * Holds the server base address and query fragments for each app action. Action strings start with
 * "?" and go straight after APP; those ending in "=" expect an id appended, and the "&name="
 * fragments then add further parameters. For example, APP + CarerDetail + "42" + CITY + "1" asks
 * for carer 42 in city 1.
 */
package com.talrinex.aixinpeihu.data;

/**
 * 类名：URLDATA
 * 功能描述：请求URL地址
 */
public class URLDATA {
	public final static String Coding = "utf-8";
	public final static String APP = "https://app.example/";
	
	//键值对
	public final static String CITY = "&cityid=";
	/**
	 * These fragments carry no value; the caller appends one right after the "=".
	 */
	public final static String PAGE = "&page=";
	public final static String TIME = "&posttime=";
	public final static String DATE = "&date=";
	public final static String USERID = "&userid=";
	//护工列表筛选参数
	public final static String ATSearch = "&keyword=";
	public final static String ATPRICE = "&price=";
	public final static String ATAGE = "&age=";
	public final static String ATAREA = "&regionid=";
	public final static String ATFILTER = "&ctype=";
	public final static String CareType = "&cateid=";
	public final static String ATLAT="&lat=";
	public final static String ATLON="&lon=";
	//请求的签名值
	public final static String KEY = "&sign=";
	public final static String MD5PASS = "YOUR_MD5_KEY";
	
	/**
	 * SimpleDateFormat pattern giving 14 digits, year first with no separators, of the kind sent
	 * with TIME.
	 */
	public final static String TIMETYPE = "yyyyMMddHHmmss";
	//获取城市列表
	public final static String GetCities="?action=app&do=opencity";
	//用户忘记密码 获得请求验证码
	public final static String CODE="?action=app&do=code";
	//自动登陆，登陆模块
	public final static String LOGIN="?action=app&do=login";
	//用户注册协议
	public final static String UserTerms="?action=app&do=artile&todo=registration";
	//首页数据
	public final static String HomePagerView="?action=app&do=index";
	//护工列表
	public final static String CarerList="?action=app&do=storelist&cateid=";
	//护工详细介绍
	public final static String CarerDetail="?action=app&do=storedetail&storeid=";
	//护工条件筛选
	public final static String CareSpList="?action=app&do=condition&cateid=";
	//服务介绍
	public final static String ServiceIntroduction="?action=app&do=cate&cateid=";
	//版本更新
	public final static String Version="?action=app&do=app";
	//订单列表
	public final static String OrderList="?action=app&do=orderlist&status=";
	//新建订单
	public final static String UpCarerOrder="?action=app&do=toorder&storeid=";
	//新闻列表
	public final static String NewsList="?action=app&do=infolist";
	//新闻详情
	public final static String NewsDetail="?action=app&do=infodetail&infoid=";
	//订单详情
	public final static String OrderDetail="?action=app&do=orderdetail&orderid=";
	//取消订单
	public final static String OrderCancel="?action=app&do=outmyorder&orderid=";
	//评论页面
	public final static String NewReview="?action=app&do=togoodsreview";
	//评论列表
	public final static String ReviewList="?action=app&do=review&storeid=";
	//评论跳转
	public final static String ReviewCarerInfor="?action=app&do=reviewtostore&storeid=";
	//订单支付
	public final static String CarerWX="";
	/**
	 * Holds the same action string as OrderAliPay, so both build identical payment requests.
	 */
	public final static String CarerAli="?action=app&do=topay&todo=pay&orderid=";
	//意见反馈
	public final static String Feedback="?action=app&do=feedback";
	//地址列表
	public final static String AddressList="?action=app&do=addresslist";
	//新建地址
	public final static String NewAddress="?action=app&do=addaddress";
	//编辑地址
	public final static String AddressEdit="?action=app&do=editaddress";
	// 删除地址
	public final static String AddressDelete = "?action=app&do=deladdress&addid=";
	//地址详情
	public final static String AddressDetail="?action=app&do=addressdetail&addid=";
	//支付宝回调
	public final static String AliPayCheck="?action=app&do=alipayappresult";
	//服务条款
	public final static String Terms="?action=app&do=artile&todo=disclaimer";
	//关于我们
	public final static String AboutUs="?action=app&do=artile&todo=aboutus";
	//公司简介
	public final static String CompanyProfile="?action=app&do=artile&todo=profile";
	//帮助中心
	public final static String UseHelp="?action=app&do=artile&todo=help";
	//第三方链接
	public final static String ThirdPic="?action=app&do=artile&todo=graphic";
	//支付接口
	public final static String OrderAliPay="?action=app&do=topay&todo=pay&orderid=";
	public final static String OrderWxPay="";
	//回调
	public final static String AsynchronousNotification="alipay.php";
}
