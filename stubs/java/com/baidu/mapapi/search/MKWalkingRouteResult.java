// Stand-in for the Baidu map SDK's MKWalkingRouteResult (no search here asks for one).
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
