package com.obvanor.sns.ui.view.scene;

import android.graphics.Bitmap;

/**
 * 场景的一张图层图片。MoveView 把 x*2 作为左边距，y*10 作为上边距，y 为 -1 时贴底
 */
public class ScenePng {
    public Bitmap bitmap;
    public int x;
    public int y;

    public ScenePng(Bitmap bitmap, int x, int y) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
    }
}
