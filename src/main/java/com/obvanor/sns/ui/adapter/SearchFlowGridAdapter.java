/*
 * Adds nothing to CirclePicAdapter; the constructor passes the image list, context and width
 * straight to it.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;

import java.util.List;

/**
 * 搜索结果里信息流的图片网格，与 CirclePicAdapter 相同
 */
public class SearchFlowGridAdapter extends CirclePicAdapter {

	public SearchFlowGridAdapter(List<String> datas, Context context, int mWidth) {
		super(datas, context, mWidth);
	}
}
