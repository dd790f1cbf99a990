package com.obvifen.qx;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tabs whose content is an activity (TabActivity, as on a phone). Robolectric's own shadows of TabHost,
 * TabHost.TabSpec, TabActivity and ActivityGroup only record tab specs and start no tab content; the empty
 * shadows here let Android's real code run instead (robolectric.properties). Android's LocalActivityManager
 * needs internals of ActivityThread that Robolectric lacks, so its shadow runs each tab's activity with a
 * Robolectric controller: created when the tab is first shown, paused when another tab is shown, and
 * following the lifecycle of the TabActivity; its window's decor view becomes the tab's content.
 * A tab's activity finishes as on a phone: Activity.finish asks its parent (finishFromChild), so the back key
 * on a tab, which the tab's activity gets, closes the tab screen; Robolectric's ShadowActivity.finish marks the
 * activity alone.
 */
public class RealTabs {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(Activity.class)
	public static class RealActivity extends ShadowActivity {
		@RealObject
		Activity self;

		@Implementation
		protected void finish() {
			Activity parent = ReflectionHelpers.getField(self, "mParent");
			if (parent != null) {
				parent.finishFromChild(self);
			} else {
				super.finish();
			}
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		static final int STOPPED = 1, STARTED = 2, RESUMED = 3;

		static class Tab {
			String id;
			Intent intent;
			ActivityController<? extends Activity> c;
			int state;
		}

		Activity parent;
		int parentState = STOPPED;
		final Map<String, Tab> tabs = new LinkedHashMap<>();
		Tab resumed;

		@Implementation
		protected void __constructor__(Activity parent, boolean singleMode) {
			this.parent = parent;
		}

		@SuppressWarnings("unchecked")
		void move(Tab t, int to) throws Exception {
			if (t.c == null) {
				t.c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(t.intent.getComponent().getClassName(),
						true, RealTabs.class.getClassLoader()), t.intent);
				t.c.create();
				ReflectionHelpers.setField(t.c.get(), "mParent", parent);
				t.c.start().postCreate(null);
				t.state = STARTED;
			}
			if (to == RESUMED) {
				if (t.state == STOPPED) {
					t.c.restart();
				}
				if (t.state != RESUMED) {
					t.c.resume().postResume();
				}
				t.state = RESUMED;
				return;
			}
			if (t.state == RESUMED) {
				t.c.pause();
				t.state = STARTED;
			}
			if (to == STOPPED && t.state == STARTED) {
				t.c.stop();
				t.state = STOPPED;
			}
		}

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			Tab t = tabs.get(id);
			if (t != null && (!t.intent.filterEquals(intent) || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
				destroyActivity(id, true);
				t = null;
			}
			if (resumed != null && resumed != t && parentState == RESUMED) {
				move(resumed, STARTED);
			}
			if (t == null) {
				t = new Tab();
				t.id = id;
				t.intent = intent;
				tabs.put(id, t);
			}
			move(t, parentState == RESUMED ? RESUMED : STARTED);
			resumed = t;
			return t.c.get().getWindow();
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) throws Exception {
			Tab t = tabs.remove(id);
			if (t == null) {
				return null;
			}
			move(t, STOPPED);
			t.c.destroy();
			if (resumed == t) {
				resumed = null;
			}
			return t.c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return resumed == null ? null : resumed.c.get();
		}

		@Implementation
		protected String getCurrentId() {
			return resumed == null ? null : resumed.id;
		}

		@Implementation
		protected Activity getActivity(String id) {
			Tab t = tabs.get(id);
			return t == null ? null : t.c.get();
		}

		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() throws Exception {
			parentState = RESUMED;
			if (resumed != null) {
				move(resumed, RESUMED);
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) throws Exception {
			parentState = STARTED;
			for (Tab t : tabs.values()) {
				move(t, STARTED);
			}
		}

		@Implementation
		protected void dispatchStop() throws Exception {
			parentState = STOPPED;
			for (Tab t : tabs.values()) {
				move(t, STOPPED);
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) throws Exception {
			for (String id : new ArrayList<>(tabs.keySet())) {
				destroyActivity(id, finishing);
			}
		}

		@Implementation
		protected void removeAllActivities() throws Exception {
			dispatchDestroy(true);
		}

		@Implementation
		protected Object dispatchRetainNonConfigurationInstance() {
			return null;
		}
	}
}
