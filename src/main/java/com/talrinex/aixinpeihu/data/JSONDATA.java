/*
 * Holds pairs of key lists for server JSON, one pair per list screen such as cities, orders,
 * addresses, carers, filter popups, service types, reviews and news. Each "1" array has the same
 * length as its "2" partner, so their entries line up by index. For example, OrderList1[9]
 * "pay_amount" sits opposite OrderList2[9] "total". Adding, removing or moving a key in one array
 * without the other shifts every later pair.
 */
package com.talrinex.aixinpeihu.data;

/**
 * 类名：JSONDATA
 * 功能描述：ＪＳＯＮ数据key
 */
public class JSONDATA {
	// 城市列表
	public final static String[] CityList1 = new String[] { "region_name",
			"region_id" };
	public final static String[] CityList2 = new String[] { "city", "id" };
	// 首页数据
	public final static String[] HomePager1 = new String[] { "image" };
	/**
	 * Both image arrays hold the same single key, so this pair maps "image" to itself.
	 */
	public final static String[] HomePager2 = new String[] { "image" };
	// 订单列表
	public final static String[] OrderList1 = new String[] { "avatar",
			"store_name", "cate_name", "price", "quantity", "sdate", "edate",
			"status", "status_txt", "pay_amount", "order_id" };
	public final static String[] OrderList2 = new String[] { "url", "name",
			"type", "price", "number", "sdate", "edate", "status",
			"status_txt", "total", "id" };
	// 地址列表
	public final static String[] AddressList1 = new String[] { "nick_name",
			"real_name", "age", "height", "address", "add_id" };
	public final static String[] AddressList2 = new String[] { "nickname",
			"name", "age", "height", "address", "id" };
	// 保姆列表
	public final static String[] CarerList1 = new String[] { "avatar",
			"store_name", "birthdate", "gender", "hometown", "careday",
			"rankpoint", "isfree", "auth", "impression", "region", "store_id" };
	/**
	 * Index 9 pairs "impression" with "self", and index 10 pairs "region" with "arealist".
	 */
	public final static String[] CarerList2 = new String[] { "url", "name",
			"age", "sex", "hometown", "workyear", "rating", "free",
			"authlist", "self", "arealist", "id" };
	// 价格条件列表
	public final static String[] PricePop1 = new String[] { "value", "pid" };
	public final static String[] PricePop2 = new String[] { "name", "id" };
	// 年龄条件列表
	public final static String[] AgePop1 = new String[] { "value", "aid" };
	public final static String[] AgePop2 = new String[] { "name", "id" };
	// 区域条件列表
	public final static String[] AreaPop1 = new String[] { "region_name",
			"region_id" };
	public final static String[] AreaPop2 = new String[] { "name", "id" };
	// 筛选条件列表
	public final static String[] FilterPop1 = new String[] { "name", "id" };
	/**
	 * Identical to FilterPop1, so filter entries keep the same key names on both sides.
	 */
	public final static String[] FilterPop2 = new String[] { "name", "id" };
	// 保姆服务类型列表
	public final static String[] CarerType1 = new String[] { "goods_name",
			"goods_id", "price", "suitable", "introduction", "price_all",
			"goods_type" };
	/**
	 * Index 5 pairs "price_all" with "unit", and index 3 pairs "suitable" with "object".
	 */
	public final static String[] CarerType2 = new String[] { "name", "id",
			"price", "object", "length", "unit", "stype" };
	// 保姆的服务区域
	public final static String[] CarerAreaList1 = new String[] { "region_name" };
	public final static String[] CarerAreaList2 = new String[] { "name" };
	// 评论列表
	public final static String[] ReviewList1 = new String[] { "mobile",
			"rank_point", "time_post", "question_content" };
	public final static String[] ReviewList2 = new String[] { "name", "rating",
			"time", "content" };
	// 新闻列表
	public final static String[] NewsList1 = new String[] { "title", "info_id" };
	public final static String[] NewsList2 = new String[] { "title", "id" };
}
