// Stand-in for the Baidu map SDK's MapPoi: a place label of the map's own tiles, which this map has not.
package com.baidu.mapapi.map;

public class MapPoi {
}
