/*
 * A checked exception that pairs a numeric error code with a message. TKMap builds one from the
 * server's "c" field and takes the text from getErrorMessage. The -50xx codes are toolkit-wide,
 * -51xx belong to online storage, -5200 is push, and the positive 100 marks a client-to-server
 * connection failure.
 */
package net.youmi.toolkit.android;

/**
 * Toolkit错误类
 */
public class TKException extends Exception {

	private int code;

	/**
	 * 基础类型错误
	 */
	public static final int BASIC_ERROR = -5000;

	/**
	 * 开发者工具服务尚未开通
	 */
	public static final int TOOLKIT_SERVICE_NOT_OPEN = -5001;

	/**
	 * 在线存储业务错误
	 */
	public static final int ONLINE_STORAGE_BUSINESS = -5100;

	/**
	 * 在线存储服务尚未开通
	 */
	public static final int ONLINE_STORAGE_SERVICE_NOT_OPEN = -5101;

	/**
	 * 非法参数
	 */

	public static final int INVALID_PARAMETER = -5102;

	/**
	 * 创建表格失败
	 */
	public static final int CREATE_DATEBASE_FAILED = -5103;

	/**
	 * 表不存在
	 */
	public static final int DATEBASE_NOT_FOUND = -5104;

	/**
	 * 超过可存储上限
	 */

	public static final int ENTRIES_IN_FULL = -5105;

	/**
	 * 字段名不合法
	 */
	public static final int INVALID_KEY_NAME = -5106;

	/**
	 * 非法操作
	 */

	public static final int INVALID_OPT = -5107;

	/**
	 * 递增操作只能在整型上面操作
	 */
	public static final int OPT_ON_NON_INTEGER = -5108;

	/**
	 * 操作未完成
	 */
	public static final int OPT_IS_NOT_COMPELETED = -5109;

	/**
	 * Push托管
	 */
	public static final int PUSH_MANAGED = -5200;

	/**
	 * 客户端到服务器的连接出错
	 */
	public static final int CONNECTION_FAILED = 100;

	/**
	 * The code is stored apart from the message, so callers can branch on getCode without parsing
	 * text.
	 */
	public TKException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	/**
	 * Any code without a case, CONNECTION_FAILED among them, yields an empty string rather than
	 * null, so a TKException built from it has an empty message.
	 */
	protected static String getErrorMessage(int code) {
		String errorMessage = "";
		switch (code) {
		case BASIC_ERROR:
			errorMessage = "基础错误";
			break;
		case TOOLKIT_SERVICE_NOT_OPEN:
			errorMessage = "尚未开通开发者工具服务";
			break;
		case ONLINE_STORAGE_BUSINESS:
			errorMessage = "在线存储业务错误";
			break;
		case ONLINE_STORAGE_SERVICE_NOT_OPEN:
			errorMessage = "尚未激活在线存储服务";
			break;
		case INVALID_PARAMETER:
			errorMessage = "非法参数";
			break;
		case CREATE_DATEBASE_FAILED:
			errorMessage = "创建数据库失败";
			break;
		case DATEBASE_NOT_FOUND:
			errorMessage = "数据库不存在";
			break;
		case ENTRIES_IN_FULL:
			errorMessage = "条目数已满";
			break;
		case INVALID_KEY_NAME:
			errorMessage = "键名不合法";
			break;
		case INVALID_OPT:
			errorMessage = "非法操作";
			break;
		case OPT_ON_NON_INTEGER:
			errorMessage = "递增操作只能在整型上面操作";
			break;
		case OPT_IS_NOT_COMPELETED:
			errorMessage = "操作未完成";
			break;
		case PUSH_MANAGED:
			errorMessage = "Push托管";
			break;
		default:
		}
		return errorMessage;
	}

}
