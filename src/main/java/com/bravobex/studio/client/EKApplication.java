/*
 * At process start, installs the app's CrashHandler and then configures the global ImageLoader
 * singleton once. Its settings apply to every image load in the process, including those using
 * BaseActivity's display options.
 */
package com.bravobex.studio.client;

import android.app.Application;
import android.content.Context;

import com.bravobex.studio.utils.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class EKApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);
		initImageLoader(this);
	}

	public static void initImageLoader(Context context) {
		// Three worker threads run below normal priority, with a 2 MB memory cache and a 50 MB
		// disk cache of up to 200 files named by MD5 hash. LIFO order loads the newest request
		// first, and debug logging is on.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3)
				// 线程池运行的线程的数量
				.denyCacheImageMultipleSizesInMemory()
				// 拒绝在内存中缓存各种多个大小的图片
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				// 设置缓存文件的名字
				.memoryCacheSize(2 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)// 缓存到磁盘上的最大字节数
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(200) // 磁盘缓存的最大文件数
				.writeDebugLogs() // Remove for releaseApp
				.build();
		ImageLoader.getInstance().init(config);
	}

}
