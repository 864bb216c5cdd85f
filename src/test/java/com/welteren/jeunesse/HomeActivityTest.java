/*
 * Starts the home screen under Robolectric and, once its downloads have landed, checks what it
 * filled in: the scrolling notice, the grid of column tiles with each tile's title and item-count
 * badge, and the picture loop with one indicator dot per picture.
 */
package com.welteren.jeunesse;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends TestSupport {

	@Test
	public void homeShowsNewsColumnsAndPictureLoop() {
		final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.gridview);
		final ViewPager loop = (ViewPager) activity.findViewById(R.id.viewpager);
		// The condition handed to await holds only when the grid and the loop both have children
		// and the first loop picture and the first tile's icon both have drawables, so the checks
		// below never read views that are still loading.
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() > 0 && loop.getChildCount() > 0
						&& ((ImageView) loop.getChildAt(0)).getDrawable() != null
						&& ((ImageView) grid.getChildAt(0).findViewById(R.id.ItemImage)).getDrawable() != null;
			}
		});
		// the newest news of type 0 scrolls in the marquee
		assertEquals("专家坐堂开通在线会诊", ((TextView) activity.findViewById(R.id.TextViewNotice)).getText().toString());
		// one tile per index column, with its title and the count of its items as the new-item badge
		assertEquals(10, grid.getAdapter().getCount());
		View first = grid.getChildAt(0);
		assertEquals("产品介绍", ((TextView) first.findViewById(R.id.tv_item_title)).getText().toString());
		TextView badge = (TextView) first.findViewById(R.id.tv_item_size);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		// three loop pictures, one dot each
		assertEquals(3, loop.getAdapter().getCount());
		// The dot row under the loop gets one child per picture, so its count must match the loop
		// adapter's 3.
		assertEquals(3, ((LinearLayout) activity.findViewById(R.id.custom_space)).getChildCount());
	}
}
