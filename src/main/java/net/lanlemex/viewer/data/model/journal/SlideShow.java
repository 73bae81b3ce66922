/*
 * Page object holding an ordered list of slide strings, created on the first addSlide, plus a
 * transparency flag.
 */
package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SlideShow extends PageObject implements Serializable {

	private static final long serialVersionUID = 5887093285209103486L;

	private List<String> slide;

	private boolean transparent = false;

	/**
	 * Also drops the slide list, but leaves transparent as it was, so a reused instance keeps its
	 * old flag.
	 */
	@Override
	public void clear() {
		super.clear();
		slide = null;
	}

	public List<String> getSlide() {
		return slide;
	}

	public void addSlide(final String slide) {
		if (this.slide == null) {
			this.slide = new ArrayList<String>();
		}
		this.slide.add(slide);
	}

	public void setTransparent(final boolean transparent) {
		this.transparent = transparent;
	}

	public boolean isTransparent() {
		return transparent;
	}

	@Override
	public String toString() {
		// With no slides added, this falls back to Object's toString, since PageObject does not
		// override it.
		if (slide != null) {
			return "Slides: " + slide.size();
		}
		return super.toString();
	}

}
