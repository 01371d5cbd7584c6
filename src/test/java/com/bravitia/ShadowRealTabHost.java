package com.bravitia;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/**
 * Host setting, not app code: Robolectric's own TabHost and TabSpec shadows put each tab indicator straight into the
 * TabHost and leave the TabWidget empty. These shadows (robolectric.properties) replace them and let the platform's
 * TabHost run as on a device.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	/**
	 * It replaces no methods, so the platform's TabSpec code runs.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
