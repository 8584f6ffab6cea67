/*
 * Holds app-wide constants: build switches, dialog and handler message codes, notification ids,
 * broadcast actions, the content provider authority and URI, bundle and preference keys, and
 * numbers for statistics and chart drawing.
 */
package com.norvolin.wirelessmonitor;

import android.net.Uri;

public class Consts {
	
	public static final boolean DUMP_TRAFFIC_STATS_TO_EXTERNAL_STORAGE = false; 
	
	public static final boolean SHOW_NOTIFICATION_WHEN_BACKGROUND_SERVICE_IS_RUNNING = false;
	
	// dialog 常量
	public static final int DIALOG_PROGRESS_LOADING = 0xD000;
	public static final int DIALOG_NAME_INPUT = 0xD001;
	public static final int DIALOG_CHECK_REVERT = 0xD002;
	public static final int DIALOG_OPTION = 0xD003;
	public static final int DIALOG_INFO = 0xD004;
	
	// LOGCAT 常量
	public static final String LOG_TAG = "WIRELESS_MONITOR";
	public static final boolean DEVELOPE_MODE = false;
	/**
	 * Evaluates to DEVELOPE_MODE, so logging is off while that is false.
	 */
	public static final boolean SHOW_LOGS = false || DEVELOPE_MODE;
	
	// Notification ID
	public static final int NOTIFICATION_STATISTICS_RUNNING = 1;	// 流量统计正在进行
	/**
	 * These notification ids must stay distinct, because the platform treats a reused id as the
	 * same notification.
	 */
	public static final int NOTIFICATION_NEW_RULE_APPLIED = 2;		// 新规则生效应用
	public static final int NOTIFICATION_TRAFFIC_INFO = 4;			// 流量信息
	
	/**
	 * Action strings carry the package name as a prefix, which keeps them unique across apps.
	 */
	public static final String ACTION_TRAFFIC_TASK_COMPLETED = "com.norvolin.wirelessmonitor.ACTION_TRAFFIC_TASK_COMPLETED"; // 任务完成结束
	public static final String ACTION_MOBILE_CONNECTION_CHANGED = "com.norvolin.wirelessmonitor.ACTION_MOBILE_CONNECTION_CHANGED"; // 连接改变
	
	/**
	 * 启动后，更新信息
	 */
	public static final String AFTER_BOOT_COMPLETED = "after_boot_completed";
	
	// 数据库常量
	public static final String CONTENT_PROVIDER_AUTHORITY = "com.norvolin.wirelessmonitor.provider.WirelessMonitorProvider";
	public static final Uri URI_CONTENT_PROVIDER = Uri
			.parse("content://" + CONTENT_PROVIDER_AUTHORITY);
	
	/**
	 * Bundle key saved as true in the instance state; MonitorAlarmsActivity restores its fields
	 * only when this flag is present.
	 */
	public static final String SAVE_INSTANCE_STATE = "SAVE_INSTANCE_STATE";
	/**
	 * Handler message codes sit in the 0xa000 range, apart from the 0xD000 dialog ids.
	 */
	public static final int MSG_LOAD_DATA = 0xa000;
	public static final int MSG_REFRESH_DATA = 0xa001;
	
	// 合同相关
	public static final String TARIFF_DELETE_ID = "TARIFF_TARIFF_DELETE_ID";
	public static final String TARIFF_DATA_ROUND = "TARIFF_DATA_ROUND";
	public static final String TARIFF_OFF_PEAK_DAYS = "TARIFF_OFF_PEAK_DAYS";//低峰
	public static final String TARIFF_OFF_PEAK_START_TIME = "TARIFF_OFF_PEAK_START_TIME";
	public static final String TARIFF_OFF_PEAK_END_TIME = "TARIFF_OFF_PEAK_END_TIME";
	public static final String TARIFF_MONTHLY_PAY_PERIOD = "TARIFF_MONTHLY_PAY_PERIOD";
	public static final String TARIFF_MONTHLY_PAY_SIZE = "TARIFF_MONTHLY_PAY_SIZE";
	
	// 设置流量统计
	public static final String ENABLE_TRFFIC_STATISTICS = "ENABLE_TRFFIC_STATISTICS";

	// long
	public static final long MINIMUM_STATISTICS_FREQUENCY = 5000;	// 最低统计频率
	/**
	 * The default statistics interval is twelve times the minimum: 60000 against 5000.
	 */
	public static final long DEFAULT_STATISTICS_FREQUENCY = 60000;	// 默认统计频率

	
	// 导出流量记录
	public static final String EXPORT_KIND = "EXPORT_KIND";
	public static final String EXPORT_TYPE = "EXPORT_TYPE";
	public static final String EXPORT_PERIOD = "EXPORT_PERIOD";
	public static final String EXPORT_START_TIME = "EXPORT_START_TIME";
	public static final String EXPORT_END_TIME = "EXPORT_END_TIME";
	
	// 榜首和榜尾，为留有余地
	public static final int CURVE_MAX_SPACE = 9;	// 榜首留白格数
	/**
	 * Together with CURVE_MAX_SPACE, these are the blank grid cells left at the top (9) and bottom
	 * (3) of a curve to leave room around the plotted values.
	 */
	public static final int CURVE_MIN_SPACE = 3;	// 榜尾留白格数
	/**
	 * Traffic values are shown with two decimal places.
	 */
	public static final int DIGIT = 2;				// 流量小数点位数
	
	public static final int MODE_EDIT = 0x1001;		// 编辑模式
	public static final int MODE_SELECTED = 0x1002;	// 查看模式
	
	/**
	 * Flow selections are single values 0, 1 and 2, not bit flags: RX | TX gives 3, not
	 * OPTIONS_RX_TX.
	 */
	public static final int OPTIONS_RX_TX = 0x0000;	// 上下行流量
	public static final int OPTIONS_RX = 0x0001;	// 下行流量
	public static final int OPTIONS_TX = 0x0002;	// 上行流量
	
	/******************* 常量分割线 *******************/ 
	public static final String PREF_OPTIONS_FLOW_TYPE_TRAFFIC = "options traffic flow choose"; 		// 流量统计表格选中的流量类型
	/**
	 * The preference keys are the literal strings, spaces included, so changing the text makes a
	 * value saved under the old key unreachable.
	 */
	public static final String PREF_OPTIONS_FLOW_TYPE_APP = "options app flow choose";				// 应用流量表格选中的流量类型
	public static final String PREF_TRAFFIC_PERIOD_CHOOSE = "traffic period choose";				// 流量统计表格选中的时间周期
	public static final String PREF_TRAFFIC_KIND_CHOOSE = "traffic kind choose";					// 流量统计表格选中的流量种类
	public static final String PREF_TRAFFIC_TABLE_CHOOSE = "traffic table choose";					// 流量统计表格选中中的表格
	public static final String PREF_TRAFFIC_PERIOD_START_TIME = "traffic period start time";		// 流量统计表格自定义周期起始时间
	public static final String PREF_TRAFFIC_PERIOD_END_TIME = "traffic period end time";			// 流量统计表格自定义周期结束时间
	/**
	 * The traffic table and the app table each keep a separate end-time flag key beside their
	 * end-time key.
	 */
	public static final String PREF_TRAFFIC_PERIOD_END_TIME_FLAG = "traffic period end time flag";	// 流量统计表格自定义周期结束时间标志
	
	public static final String PREF_APP_PERIOD_CHOOSE = "app period choose";			// 应用流量表格选中的时间周期
	public static final String PREF_APP_PERIOD_START_TIME = "app period start time";	// 应用流量表格自定义周期起始时间
	public static final String PREF_APP_PERIOD_END_TIME = "app period end time";		// 应用流量表格自定义周期结束时间
	public static final String PREF_APP_PERIOD_END_TIME_FLAG = "app period end time flag";// 应用流量表格自定义周期结束时间标志
	
	/**
	 * The period value 100 marks a user-defined period.
	 */
	public static final int CUSTOM_PERIOD = 100;				// 自定义周期
	public static final String CUSTOM_PERIOD_SOURCE = "CUSTOM_PERIOD_SOURCE"; // 周期来源
	/**
	 * These codes record which screen a custom period came from: 2 for traffic statistics and 1
	 * for app analysis.
	 */
	public static final int CUSTOM_PERIOD_SOURCE_TFC = 2;		// 流量统计
	public static final int CUSTOM_PERIOD_SOURCE_APP = 1;		// 应用分析
	
	// SharePreferences常量
	public static final String PREF_SERVICE_LAST_UPDATED_TIME = "serviceLastUpdatedTime";
	
}
