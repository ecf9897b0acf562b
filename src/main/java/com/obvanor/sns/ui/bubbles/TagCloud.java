/*
 * Keeps its own list of the caller's Tag objects and writes sphere coordinates into them in
 * create. On each update it rotates them by the current angles and recomputes their projection and
 * draw order. Tags sit at the origin until create runs, so create must come before update for the
 * rotation to have any effect.
 */
package com.obvanor.sns.ui.bubbles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 球面标签云：create 把标签排到球面上，update 按 angleX/angleY（度）转一步并投影到平面。
 * 迭代顺序由远到近，后面的标签在上层。
 */
public class TagCloud implements Iterable<Tag> {

	private List<Tag> tagList;
	private int radius;
	private int minTextSize, maxTextSize;
	private float[] tagColor1 = { 0.9412f, 0.7686f, 0.2f, 1 };
	private float[] tagColor2 = { 1f, 0f, 0f, 1 };
	private float angleX, angleY;

	public TagCloud(List<Tag> tags, int radius, int minTextSize, int maxTextSize) {
		// Copies the list so sorting never reorders the caller's list; the Tag objects themselves
		// are shared and updated in place.
		this.tagList = new ArrayList<Tag>(tags);
		this.radius = radius;
		this.minTextSize = minTextSize;
		this.maxTextSize = maxTextSize;
	}

	/**
	 * @param distrEven true 沿螺旋线均匀分布，false 随机分布
	 */
	public void create(boolean distrEven) {
		int max = tagList.size();
		for (int i = 1; i <= max; i++) {
			double phi, theta;
			if (distrEven) {
				// cos(phi) steps evenly from -1 + 1/max to 1 - 1/max. With 4 tags it takes the
				// values -0.75, -0.25, 0.25 and 0.75, spacing the tags evenly by height while
				// theta winds them around.
				phi = Math.acos(-1.0 + (2.0 * i - 1.0) / max);
				theta = Math.sqrt(max * Math.PI) * phi;
			} else {
				phi = Math.random() * Math.PI;
				theta = Math.random() * 2 * Math.PI;
			}
			Tag tag = tagList.get(i - 1);
			tag.locX = (float) (radius * Math.cos(theta) * Math.sin(phi));
			tag.locY = (float) (radius * Math.sin(theta) * Math.sin(phi));
			tag.locZ = (float) (radius * Math.cos(phi));
			// Every tag gets the middle size; for example, limits 10 and 30 give 20. project does
			// not change it.
			tag.textSize = (minTextSize + maxTextSize) / 2;
		}
		project();
	}

	public void update() {
		// Angles of 0.1 degree or less skip the rotation but still reproject.
		if (Math.abs(angleX) > 0.1 || Math.abs(angleY) > 0.1) {
			double ax = Math.toRadians(angleX), ay = Math.toRadians(angleY);
			float sx = (float) Math.sin(ax), cx = (float) Math.cos(ax);
			float sy = (float) Math.sin(ay), cy = (float) Math.cos(ay);
			for (Tag tag : tagList) {
				// 先绕 X 轴，再绕 Y 轴
				float y1 = tag.locY * cx - tag.locZ * sx;
				float z1 = tag.locY * sx + tag.locZ * cx;
				float x2 = tag.locX * cy + z1 * sy;
				float z2 = -tag.locX * sy + z1 * cy;
				tag.locX = x2;
				tag.locY = y1;
				tag.locZ = z2;
			}
		}
		project();
	}

	/**
	 * 透视投影：z 越小越近，越近越大、越不透明、颜色越接近 tagColor2
	 */
	private void project() {
		float diameter = radius * 2;
		for (Tag tag : tagList) {
			// With radius 100, a tag at z = -100 gives 200 / 100 = 2, and one at z = 100 gives 200
			// / 300 ≈ 0.67.
			float per = diameter / (diameter + tag.locZ);
			tag.loc2DX = tag.locX * per;
			tag.loc2DY = tag.locY * per;
			tag.scale = per;
			// Alpha runs from 1 at the nearest point down to about 0.33 at the farthest.
			tag.alpha = Math.min(1f, per / 2);
			// per 在 2/3（最远）到 2（最近）之间
			float t = Math.max(0f, Math.min(1f, (per - 2f / 3) / (4f / 3)));
			tag.colorR = tagColor1[0] + (tagColor2[0] - tagColor1[0]) * t;
			tag.colorG = tagColor1[1] + (tagColor2[1] - tagColor1[1]) * t;
			tag.colorB = tagColor1[2] + (tagColor2[2] - tagColor1[2]) * t;
		}
		Collections.sort(tagList, new Comparator<Tag>() {
			@Override
			public int compare(Tag a, Tag b) {
				// Sorts by descending z, so the farthest tag comes first.
				return Float.compare(b.locZ, a.locZ);
			}
		});
	}

	@Override
	public Iterator<Tag> iterator() {
		return tagList.iterator();
	}

	public void setRadius(int radius) {
		// project uses the new radius for perspective immediately, but the sphere positions take
		// the new scale only at the next create.
		this.radius = radius;
	}

	public void setAngleX(float angleX) {
		this.angleX = angleX;
	}

	public void setAngleY(float angleY) {
		this.angleY = angleY;
	}

	public void setTagColor1(float[] tagColor1) {
		this.tagColor1 = tagColor1;
	}

	public void setTagColor2(float[] tagColor2) {
		this.tagColor2 = tagColor2;
	}
}
