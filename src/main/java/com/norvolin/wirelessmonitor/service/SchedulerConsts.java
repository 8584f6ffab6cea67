package com.norvolin.wirelessmonitor.service;

/**
 * A Consts define several constants that are used by
 * <code>SchedulerReceiver</code>.
 */
public interface SchedulerConsts {
	/**
	 * Flag of updating the interval
	 */
	static final int TYPE_UPDATE_INTERVAL = 1;

	/**
	 * Flag for cancel current scheduled event.
	 */
	static final int TYPE_CANCEL_SCHEDULE = 2;

	/**
	 * Flag for the trigged schedule that current time fits the schedule point.
	 */
	static final int TYPE_TIME_UP = 100;

	/**
	 * Action extra key for this schedule receiver.
	 */
	static final String EXTRA_TYPE = "schedule_type";
}
