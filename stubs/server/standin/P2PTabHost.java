/*
 * Host help for the P2P module's tabs (p2p.MainActivity, a FragmentTabHost): Robolectric's TabHost
 * shadow keeps each tab's indicator view out of the TabWidget, where a device's TabHost puts it, so
 * getTabWidget().getChildAt(i) is null. This shadow puts the indicator into the TabWidget, as the
 * device does, with the equal width a device's TabWidget gives it; the TabWidget then taps the tab
 * through its own click listener. Tests that open the P2P module name it in
 * @Config(shadows = P2PTabHost.class).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

@Implements(TabHost.class)
public class P2PTabHost extends ShadowTabHost {
	@RealObject
	private TabHost host;

	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec tabSpec) {
		super.addTab(tabSpec);
		View indicator = shadowOf(tabSpec).getIndicatorAsView();
		if (indicator != null && host.getTabWidget() != null) {
			((ViewGroup) indicator.getParent()).removeView(indicator);
			// The indicator was inflated with no layout params; a device's TabWidget gives such a tab
			// an equal share of the bar.
			indicator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			host.getTabWidget().addView(indicator);
		}
	}
}
