/*
 * Holds app-wide constants: payment result codes, the WeChat ids, request codes for moving between
 * screens, preference key names, a storage path, and fixed option tables for price, age, district,
 * filter and order-hour choices. Each table row is a pair of display label and value. Two helpers
 * build files under SDPATH.
 */
package com.talrinex.aixinpeihu.data;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 类名：UIDATA 功能描述：UI界面传递值设置
 */
public class UIDATA {
	// 微信支付常量
	public static final int ERR_OK = 0;// 成功
	/**
	 * These codes mirror a payment response's result: 0 is success and each negative value is a
	 * distinct failure kind.
	 */
	public static final int ERR_COMM = -1;// 错误
	public static final int ERR_USER_CANCEL = -2;// 取消支付
	public static final int ERR_SENT_FAILED = -3;// 发送失败
	public static final int ERR_AUTH_DENIED = -4;// 认证失败
	public static final int ERR_UNSUPPORT = -5;// 不支持

	// 此处要设置为自己的APP_ID,APP_SECRET,商户ID
	public static String APP_ID = "";
	public static String APP_SECRET = "";
	public static String PARTNER_ID = "";

	// 各界面转跳
	public final static int LOGIN = 1;
	public final static int HOME = 2;
	public final static int ORDER = 3;
	public final static int MINE = 4;
	public final static int CITY = 5;
	public final static int INFOR = 6;
	public final static int PHOTOHRAPH = 9;
	public final static int PHOTOZOOM = 10;
	public final static int PHOTORESOULT = 11;
	public final static int ALIRESULT = 12;
	public final static int NEWADDRESS = 13;
	public final static int ADDRESS = 14;
	public final static int STARTTIME = 15;
	public final static int ENTTIME = 16;
	// 头像
	public final static String AVATAR = "avatar";
	// 微信上传名称
	public final static String NickName = "nickname";
	public static final String USERNAME = "username";
	public static final String USERID = "userid";
	public static final String PUSHSET = "pushset";
	public static final String VERSION = "nowversion";
	public final static String ISFIRST = "version";
	// 本地图片更新缓存地址
	public static String SDPATH = Environment.getExternalStorageDirectory()
			+ "/icare.icare/";
	public static final String SP_NAME = "aixinpeihu";
	// 客服电话
	public final static String service_tel = "4000000000";

	// +++++数据章节+++++++++++++++
	// 南京
	public final static String[][] cities = { { "南京", "1" } };

	// 价格区间
	public final static String[][] PriceList = { { "价格区间", "" },
			{ "0-100元", "1" }, { "100-200元", "2" }, { "200元以上", "3" } };

	// 年龄区间
	public final static String[][] AgeList = { { "年龄区间", "" },
			{ "30岁以下", "1" }, { "30-40岁", "2" }, { "40-50岁", "3" },
			{ "50岁以上", "4" } };

	// 地区划分
	public final static String[][] AreaList = { { "区域划分", "" }, { "秦淮区", "1" },
			{ "玄武区", "2" }, { "雨花台区", "3" }, { "鼓楼区", "4" }, { "六合区", "5" },
			{ "江宁区", "6" }, { "建邺区", "7" }, { "白下区", "8" }, { "浦口区", "9" },
			{ "栖霞区", "10" }, { "下关区", "11" } };

	// 筛选条件选择
	public final static String[][] FilterList = { { "条件筛选", "" },
			{ "最近空闲", "1" }, { "护龄最长", "2" }, { "好评优先", "3" }, { "评论最多", "4" } };

	// 下单时间选项
	public final static String[][] OrderTimeList = { { "0时", "00:00:00" },
			{ "1时", "01:00:00" }, { "2时", "02:00:00" }, { "3时", "03:00:00" },
			{ "4时", "04:00:00" }, { "5时", "05:00:00" }, { "6时", "06:00:00" },
			{ "7时", "07:00:00" }, { "8时", "08:00:00" }, { "9时", "09:00:00" },
			{ "10时", "10:00:00" }, { "11时", "11:00:00" }, { "12时", "12:00:00" },
			{ "13时", "13:00:00" }, { "14时", "14:00:00" }, { "15时", "15:00:00" },
			{ "16时", "16:00:00" }, { "17时", "17:00:00" }, { "18时", "18:00:00" },
			{ "19时", "19:00:00" }, { "20时", "20:00:00" }, { "21时", "21:00:00" },
			{ "22时", "22:00:00" }, { "23时", "23:00:00" } };

	// 本地文件夹创建
	public static File createSDDir(String dirName) throws IOException {
		// mkdir creates only the last folder level, so this fails if SDPATH itself does not exist.
		// The File is returned whether or not the folder was made, and mkdir's result is only
		// printed.
		File dir = new File(SDPATH + dirName);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			System.out.println("createSDDir:" + dir.getAbsolutePath());
			System.out.println("createSDDir:" + dir.mkdir());
		}
		return dir;
	}

	// 判断文件是否存在
	public static boolean isFileExist(String fileName) {
		// The answer holds for directories as well as for files, because only exists() decides it.
		File file = new File(SDPATH + fileName);
		file.isFile();
		return file.exists();
	}

}
