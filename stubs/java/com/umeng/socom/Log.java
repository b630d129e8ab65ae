// Stand-in for the Umeng social SDK's log switch.
package com.umeng.socom;

public class Log {
	public static boolean LOG = false;
}
