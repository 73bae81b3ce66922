/*
 * Hosts a caller-supplied ViewPager inside a transparent layout and fills it with a
 * UnitingBlockPageAdapter. The adapter is built from the layer group, the sibling button list, the
 * scale and any saved state. Construction turns the pager to the page of the visible layer, and
 * clear empties the pager of its views.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.journal.LayerGroup;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;

@SuppressLint("ViewConstructor")
public class CombinedLayerView extends PageElementView {
	private ViewPager viewPager;

	public CombinedLayerView(Context context, String journalPath, LayerGroup layerGroup, ViewPager viewPager, List<CombinedButtonLayerView> list, Scale scale, boolean is2PPSMode, Bundle instanceState) {
		super(context);
		this.viewPager = viewPager;
		ViewGroup viewGroup = new RelativeLayout(getContext());
		viewGroup.setBackgroundColor(Color.TRANSPARENT);
		UnitingBlockPageAdapter blockPageAdapter = new UnitingBlockPageAdapter(context, journalPath, list,layerGroup, scale, is2PPSMode, instanceState);
		viewPager.setAdapter(blockPageAdapter);
		viewGroup.addView(viewPager);


		List<Layer> layers = layerGroup.getLayers();
		// Jumps without animation. If several layers are visible, the last one's page is shown; if
		// none is, the pager keeps its current page.
		for (int i = 0; i < layers.size(); i++ ) {
			if (layers.get(i).isVisibility()) {
				viewPager.setCurrentItem(i, false);
			}
		}

		addView(viewGroup);
	}

	@Override
	public void clear() {
		if (viewPager != null)
			viewPager.removeAllViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches this view is consumed, so it is not passed on to views behind
		// it.
		return true;
	}

}
