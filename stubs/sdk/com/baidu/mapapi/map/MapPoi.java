// Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map): a named place on the base map.
// The stand-in map has no base map, so none is ever clicked.
package com.baidu.mapapi.map;

public final class MapPoi {
}
