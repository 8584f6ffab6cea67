/*
 * Contract with one method that receives a context and an intent.
 */
package com.norvolin.wirelessmonitor;

import android.content.Context;
import android.content.Intent;

public interface MonitorCommandInterface {
	void interTabCommand(Context context, Intent intent);
}
