package org.welsarex.baishitong;

import android.os.Handler;

/**
 * A handler for location messages; BusActivity only declares a field of this type and never sets it.
 */
public class LocationHandler extends Handler {
}
