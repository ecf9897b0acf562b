/*
 * For each of num points, computes a position on a sphere of radius perimeter along a spiral:
 * cos(phi) steps evenly from pole to pole, and theta winds by sqrt(num·π) per radian of phi.
 */
package com.obvanor.sns.ui.bubbles;

/**
 * 球定位点计算
 */
public class Cricle {

	private void positionAll(int num, int perimeter) {

		for (int index = 1; index < num + 1; index++) {

			double phi = Math.acos(-1.0 + (2.0 * index - 1.0) / num);
			double theta = Math.sqrt(num * Math.PI) * phi;

			int x = (int) (perimeter * Math.cos(theta) * Math.sin(phi));
			int y = (int) (perimeter * Math.sin(theta) * Math.sin(phi));
			int z = (int) (perimeter * Math.cos(phi));

		}
	}

}
