package net.lanlemex.viewer.ui.customviews;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.DeviceUtils;

/**
 * Measures itself normally, then, when settings ask for it, derives the device's portrait and
 * landscape sizes in pixels and stores all four in Settings.
 */
public class CalculationLinearLayout extends LinearLayout {

	private static final String IDENTIFIER_DEF_TYPE = "dimen";

	private static final String IDENTIFIER_DEF_PACKAGE = "android";

	private static final String IDENTIFIER_NAME_STATUS_BAR = "status_bar_height";

	private static final String IDENTIFIER_NAME_NAVIGATION_BAR = "navigation_bar_height";

	private static final String GET_RAW_HEIGHT = "getRawHeight";

	private static final String GET_RAW_WIDTH = "getRawWidth";

	public CalculationLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This must run first, because getMeasuredWidth and getMeasuredHeight below read the size
		// it sets.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Calculate screen size only when settings ask for it, since this
		// layout may be measured more than once.
		if (Settings.shouldCalculateScreenSize()) {

			// FIRST GETTING SYSTEM PADDINGS
			int abSize = 0;
			// Each size stays 0 when its system dimension can't be found, so the subtractions
			// later leave the sizes unchanged.
			int statusBarSize = 0;
			int navigationBarSize = 0;

			Context context = getContext();

			if (context != null) {

				if (getContext().getTheme() != null) {
					// Get size of action bar if it exists
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						TypedArray styledAttributes = getContext()
								.getTheme()
								.obtainStyledAttributes(
										new int[] { android.R.attr.actionBarSize });
						try {
							// The default 0 is used when the theme defines no action bar size.
							abSize = (int) styledAttributes.getDimension(0, 0);

						} catch (UnsupportedOperationException e) {
							// Some UI modes can't resolve this dimension
						}
						styledAttributes.recycle();
					}
				}

				// Get size of status bar if it exists
				int resourceId = getContext()
						.getResources()
						.getIdentifier(IDENTIFIER_NAME_STATUS_BAR,
								IDENTIFIER_DEF_TYPE, IDENTIFIER_DEF_PACKAGE);
				// getIdentifier returns 0 when the name is not found, so the lookup is skipped.
				if (resourceId > 0) {
					statusBarSize = getContext().getResources()
							.getDimensionPixelSize(resourceId); // System
																// specific. If
																// not set up,
																// resourceId
																// will be
																// 0
				}

				// Get size of navigation bar if it exists
				resourceId = getContext()
						.getResources()
						.getIdentifier(IDENTIFIER_NAME_NAVIGATION_BAR,
								IDENTIFIER_DEF_TYPE, IDENTIFIER_DEF_PACKAGE);
				if (resourceId > 0) {
					navigationBarSize = getContext().getResources()
							.getDimensionPixelSize(resourceId);
				}

			}

			int measuredWidthWithoutPadding = getMeasuredWidth();
			int measuredHeightWithoutPadding = getMeasuredHeight();

			DisplayMetrics metrics = new DisplayMetrics();
			Display display = ((WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE)).getDefaultDisplay();

			int absolutePhysicalWidth = 0, absolutePhysicalHeight = 0;

			// getRealMetrics includes system decorations, while getMetrics in the fallback below
			// excludes them, so the fallback can give a smaller size.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// New pleasant way to get real metrics
				display.getRealMetrics(metrics);
				absolutePhysicalWidth = metrics.widthPixels;
				absolutePhysicalHeight = metrics.heightPixels;
			} else {
				// Reflection for this weird and not trivial case
				try {
					// Both reflective calls share one try, so if either fails the zero check below
					// takes over.
					Method mGetRawH = Display.class
							.getMethod(GET_RAW_HEIGHT);
					Method mGetRawW = Display.class
							.getMethod(GET_RAW_WIDTH);

					try {
						absolutePhysicalWidth = (Integer) mGetRawW
								.invoke(display);
						absolutePhysicalHeight = (Integer) mGetRawH
								.invoke(display);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}

			// A zero on either side means the raw lookup failed. Both sides are replaced together
			// so they come from one source.
			if (absolutePhysicalHeight == 0 || absolutePhysicalWidth == 0) {
				// old fashion way if smth went wrong
				display.getMetrics(metrics);
				absolutePhysicalWidth = metrics.widthPixels;
				absolutePhysicalHeight = metrics.heightPixels;
			}

			boolean isTablet = MagazineApplication.getInstance().isTablet();

			// hard-test our device has hardware button or not
			boolean hasPermanentMenuKey;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				hasPermanentMenuKey = ViewConfiguration.get(getContext())
						.hasPermanentMenuKey(); // check
			} else {
				// Below ICE_CREAM_SANDWICH a menu key is assumed, so needsNavigationOffset becomes
				// true there only through the device check below.
				hasPermanentMenuKey = true;
			}

			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

			// A device without hardware menu and back keys has a navigation bar
			boolean needsNavigationOffset = false;
			if (!hasPermanentMenuKey && !hasBackKey) {
				needsNavigationOffset = true;
			}

			// Meizu devices always need the navigation offset
			if (DeviceUtils.isMeizu353Device()) {
				needsNavigationOffset = true;
			}
			int portraitWidth;
			int portraitHeight;
			int landscapeWidth;
			int landscapeHeight;

			if (DeviceUtils.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				portraitWidth = measuredWidthWithoutPadding;
				// portraitHeight is the measured height plus the action bar size, e.g. 1700 + 112
				// = 1812.
				portraitHeight = measuredHeightWithoutPadding + abSize;
				if (!MagazineApplication.getInstance().isTablet()
						&& needsNavigationOffset) {
					absolutePhysicalHeight -= navigationBarSize;
				}
				// The physical width becomes the landscape height, so the status bar comes off
				// this side, e.g. 1080 - 63 = 1017.
				absolutePhysicalWidth = absolutePhysicalWidth - statusBarSize;
				if (isTablet || DeviceUtils.isMeizu353Device()) {
					absolutePhysicalWidth -= navigationBarSize;
				}

				// In portrait the physical sides give the landscape size
				landscapeWidth = absolutePhysicalHeight;
				landscapeHeight = absolutePhysicalWidth;
			} else {
				landscapeWidth = measuredWidthWithoutPadding;
				landscapeHeight = measuredHeightWithoutPadding + abSize;
				// In landscape the physical sides give the portrait size
				portraitWidth = absolutePhysicalHeight;
				// The physical width is the long side here and becomes the portrait height, e.g. a
				// phone with the offset gets 1920 - 96 - 63 = 1761.
				if (isTablet) {
					portraitHeight = absolutePhysicalWidth
							- navigationBarSize;
				} else if (needsNavigationOffset) {
					portraitHeight = absolutePhysicalWidth
							- navigationBarSize - statusBarSize;
				} else {
					portraitHeight = absolutePhysicalWidth
							- statusBarSize;
				}
			}

			// VideoView reads these values later to size its popup.
			Settings.setDeviceWidthPortrait(portraitWidth);
			Settings.setDeviceHeightPortrait(portraitHeight);
			Settings.setDeviceWidthLandscape(landscapeWidth);
			Settings.setDeviceHeightLandscape(landscapeHeight);

		}

	}
}
