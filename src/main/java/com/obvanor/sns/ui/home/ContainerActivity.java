/*
 * Hosts three tab buttons, each of which brings one tab activity to the front. The static instance
 * field lets goToScreen be called from other screens without a reference, and onCreate opens the
 * first tab at once.
 */
package com.obvanor.sns.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;

/**
 * 标签容器：三个标签分别打开 TabOne/Two/ThreeActivity，标签页通过 goToScreen 切换。
 */
public class ContainerActivity extends SNavigationActivity {
	/**
	 * Holds the most recently created container. onDestroy clears it only if it still points to
	 * that one, so a newer instance is not wiped when an older one is destroyed.
	 */
	private static ContainerActivity instance;
	private static final Class<?>[] SCREENS = { TabOneActivity.class, TabTwoActivity.class, TabThreeActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.screen_container);
		registerHeadComponent();
		getRightPanel().setVisibility(View.GONE);
		int[] tabs = { R.id.container_tab_one, R.id.container_tab_two, R.id.container_tab_three };
		for (int i = 0; i < tabs.length; i++) {
			// A final copy of i, so each listener keeps its own index 0, 1 or 2.
			final int index = i;
			findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToScreen(index);
				}
			});
		}
		goToScreen(0);
	}

	/**
	 * 切换到第 index 个标签；已打开的标签页移到最前，不再新建。
	 */
	public static void goToScreen(int index) {
		// Does nothing when no container exists or the last one has been destroyed.
		if (instance == null) {
			return;
		}
		// index must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
		Intent intent = new Intent(instance, SCREENS[index]);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		instance.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
