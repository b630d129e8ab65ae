// Stand-in for the Baidu map SDK's MKShareUrlResult (no search here asks for one).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
