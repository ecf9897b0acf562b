/*
 * Same levelled logging contract as the image.log Logger, verbose to error, each level with and
 * without a throwable and each returning an int.
 */
package com.obvanor.sns.ui.image.photoview.log;

public interface Logger {
    public int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int d(String tag, String msg);

    public int d(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    public int i(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    public int w(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    public int e(String tag, String msg, Throwable tr);
}
