// Stand-in for the Baidu map SDK's Marker: an icon at a point.
package com.baidu.mapapi.map;

public class Marker extends Overlay {
}
