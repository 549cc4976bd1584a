// Stand-in for the Baidu map SDK's MapPoi: a labelled place on the base map; the stand-in draws no base map, so none is ever tapped.
package com.baidu.mapapi.map;

public class MapPoi {
}
