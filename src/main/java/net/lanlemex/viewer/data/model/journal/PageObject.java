package net.lanlemex.viewer.data.model.journal;

import android.content.res.Configuration;

/**
 * Base for objects placed on a page. It holds a separate rectangle for each orientation, and every
 * coordinate is -1 until set.
 */
public class PageObject {

	private long objectId;
	private boolean portraitOrientation = false;
	private boolean landscapeOrientation = false;
	/**
	 * -1 marks a coordinate that has not been set.
	 */
	private int portraitX1 = -1;
	private int portraitX2 = -1;
	private int portraitY1 = -1;
	private int portraitY2 = -1;
	private int landscapeX1 = -1;
	private int landscapeX2 = -1;
	private int landscapeY1 = -1;
	private int landscapeY2 = -1;

	/**
	 * Set to true by the Page set*For2PPSMode methods.
	 */
	private boolean isFromNextPage = false; // The object belongs to the second page

	/**
	 * Restores the field defaults, except objectId, which becomes 0.
	 */
	public void clear() {
		objectId = 0;
		portraitOrientation = false;
		landscapeOrientation = false;
		portraitX1 = -1;
		portraitY1 = -1;
		portraitX2 = -1;
		portraitY2 = -1;
		landscapeX1 = -1;
		landscapeY1 = -1;
		landscapeX2 = -1;
		landscapeY2 = -1;
		isFromNextPage = false;
	}

	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(final long objectId) {
		this.objectId = objectId;
	}

	public boolean hasPortraitOrientation() {
		return portraitOrientation;
	}

	public void setPortraitOrientation(final boolean portraitOrientation) {
		this.portraitOrientation = portraitOrientation;
	}

	public boolean hasLandscapeOrientation() {
		return landscapeOrientation;
	}

	/**
	 * Check object for orientation.
	 * 
	 * @param pageOrientation
	 *            {@link Configuration#ORIENTATION_LANDSCAPE} or
	 *            {@link Configuration#ORIENTATION_PORTRAIT}
	 * @return boolean
	 */
	public boolean hasOrientation(final int pageOrientation) {
		// Any value other than ORIENTATION_LANDSCAPE reads the portrait flag.
		return pageOrientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeOrientation
				: portraitOrientation;
	}

	public void setLandscapeOrientation(final boolean landscapeOrientation) {
		this.landscapeOrientation = landscapeOrientation;
	}

	public int getPortraitX1() {
		return portraitX1;
	}

	/**
	 * Get object X1 by page orientation.
	 * 
	 * @param pageOrientation
	 *            {@link Configuration#ORIENTATION_LANDSCAPE} or
	 *            {@link Configuration#ORIENTATION_PORTRAIT}
	 * @return Current orientation X1
	 */
	public int getX1(final int pageOrientation) {
		// Same orientation rule as hasOrientation. The result is -1 if the coordinate was never
		// set.
		return pageOrientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeX1
				: portraitX1;
	}

	/**
	 * Get object X2 by page orientation.
	 * 
	 * @param pageOrientation
	 *            {@link Configuration#ORIENTATION_LANDSCAPE} or
	 *            {@link Configuration#ORIENTATION_PORTRAIT}
	 * @return Current orientation X2
	 */
	public int getX2(final int pageOrientation) {
		return pageOrientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeX2
				: portraitX2;
	}

	/**
	 * Get object Y1 by page orientation.
	 * 
	 * @param pageOrientation
	 *            {@link Configuration#ORIENTATION_LANDSCAPE} or
	 *            {@link Configuration#ORIENTATION_PORTRAIT}
	 * @return Current orientation Y1
	 */
	public int getY1(final int pageOrientation) {
		return pageOrientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeY1
				: portraitY1;
	}

	/**
	 * Get object Y2 by page orientation.
	 * 
	 * @param pageOrientation
	 *            {@link Configuration#ORIENTATION_LANDSCAPE} or
	 *            {@link Configuration#ORIENTATION_PORTRAIT}
	 * @return Current orientation Y2
	 */
	public int getY2(final int pageOrientation) {
		return pageOrientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeY2
				: portraitY2;
	}

	public void setPortraitX1(final int portraitX1) {
		this.portraitX1 = portraitX1;
	}

	public int getPortraitX2() {
		return portraitX2;
	}

	public void setPortraitX2(final int portraitX2) {
		this.portraitX2 = portraitX2;
	}

	public int getPortraitY1() {
		return portraitY1;
	}

	public void setPortraitY1(final int portraitY1) {
		this.portraitY1 = portraitY1;
	}

	public int getPortraitY2() {
		return portraitY2;
	}

	public void setPortraitY2(final int portraitY2) {
		this.portraitY2 = portraitY2;
	}

	public int getLandscapeX1() {
		return landscapeX1;
	}

	public void setLandscapeX1(final int landscapeX1) {
		this.landscapeX1 = landscapeX1;
	}

	public int getLandscapeX2() {
		return landscapeX2;
	}

	public void setLandscapeX2(final int landscapeX2) {
		this.landscapeX2 = landscapeX2;
	}

	public int getLandscapeY1() {
		return landscapeY1;
	}

	public void setLandscapeY1(final int landscapeY1) {
		this.landscapeY1 = landscapeY1;
	}

	public int getLandscapeY2() {
		return landscapeY2;
	}

	public void setLandscapeY2(final int landscapeY2) {
		this.landscapeY2 = landscapeY2;
	}

	/**
	 * Object placed on the second page during "two pages per screen" mode.
	 */
	public boolean isFromNextPage() {
		return isFromNextPage;
	}

	/**
	 * Set if object placed on the second page during "two pages per screen"
	 * mode.
	 * 
	 * @param isFromNextPage
	 *            true if object is from second page
	 */
	public void setFromNextPage(final boolean isFromNextPage) {
		this.isFromNextPage = isFromNextPage;
	}

}
