package net.lanlemex.viewer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

import net.lanlemex.viewer.MagazineApplication;

/**
 * This class is used for wrapping the basic image downloader
 */
public class ImageDownloaderWrapper {

	public interface ImageDownloaderWrapperListener {
		void onImageDownloaded(Bitmap bitmap);
	}
	
	private enum ImageDownloaderImpl {
		PICASSO, UNIVERSAL_IMAGE_LOADER
	}
	
	/**
	 * The implementation is fixed at PICASSO, so the UNIVERSAL_IMAGE_LOADER branches run only if
	 * this constant changes. init still configures ImageLoader either way.
	 */
	private final static ImageDownloaderImpl imageDownloaderImpl = ImageDownloaderImpl.PICASSO;
	
	/**
	 * Holds only the target of the latest loadFromNetwork call and is overwritten each time.
	 * Earlier targets stay alive through picassoTargets.
	 */
	private static PicassoTarget picassoTarget;

	// Picasso holds its targets weakly: each one is kept here until its image has come or failed
	private static final Set<PicassoTarget> picassoTargets = new HashSet<PicassoTarget>();
	
	private static final String FILE_SYSTEM_PREFIX = "file:///";
	
	
	/**
	 * Inits downloader
	 * @param context
	 */
	public static void init(Context context) {
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.build();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder( context.getApplicationContext() )
			.defaultDisplayImageOptions(options)
			.build();
		
        // Must run before any ImageLoader call, because ImageLoader refuses to work without a
        // configuration.
        ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Async loads and displays image from file system.
	 * @param url
	 * @param imageView
	 */
	public static void loadFromFileSystemAndDisplay(String url, ImageView imageView) {
		displayImage(FILE_SYSTEM_PREFIX + url, imageView);
	}
	
	/**
	 * Async loads and displays image from file system.
	 * In case of using Picasso width and height params are mandatory
	 * To avoid it you can init <code>ImageLoader</code> instead of <code>Picasso</code> 
	 * @param url
	 * @param imageView
	 * @param width width of displayed image
	 * @param height height of displayed image
	 */
	public static void loadFromFileSystemAndDisplay(String url, ImageView imageView, int width, int height) {
		displayImage(FILE_SYSTEM_PREFIX + url, imageView, width , height);
	}
	
	private static void displayImage(String url, ImageView imageView, int width, int height) {
		switch (imageDownloaderImpl) {
		case PICASSO:
			// With Picasso, a width or height of zero or less makes this call do nothing. The view
			// is neither loaded nor cleared.
			if ((width > 0) && (height > 0)) {
				Picasso
					.with(MagazineApplication.getInstance())
					.load(url)
					.resize(width, height)	
					.into(imageView);
			}
			break;
		case UNIVERSAL_IMAGE_LOADER:
			ImageLoader.getInstance().displayImage(url, imageView);
			break;
		default:
			// Unreachable with the two current constants. It guards against a constant added
			// without a matching case.
			throw new IllegalArgumentException("Unhandled ImageDownloadImpl type :" + imageDownloaderImpl);
		}
	}
	
	/**
	 * Async loads image from network and displays it.
	 * @param url
	 * @param imageView
	 */
	public static void loadFromNetworkAndDisplay(String url, ImageView imageView) {
		displayImage(url, imageView);
	}

	private static void displayImage(String url, ImageView imageView) {
		switch (imageDownloaderImpl) {
		case PICASSO:
			Picasso
				.with(MagazineApplication.getInstance())
				.load(url)
				.into(imageView);
			break;
		case UNIVERSAL_IMAGE_LOADER:
			ImageLoader.getInstance().displayImage(url, imageView);
			break;
		default:
			throw new IllegalArgumentException("Unhandled ImageDownloadImpl type :" + imageDownloaderImpl);
		}
	}

	/**
	 * Async loads image from network and passes it to the listener.
	 */
	public static void loadFromNetwork(String url, final ImageDownloaderWrapperListener listener) {
		switch (imageDownloaderImpl) {
		case PICASSO:
			// The constructor registers the target in picassoTargets, so Picasso's weak hold
			// cannot drop it before a callback arrives.
			picassoTarget = new PicassoTarget(listener);
			Picasso
				.with(MagazineApplication.getInstance())
				.load(url)
				.into(picassoTarget);
			break;

		case UNIVERSAL_IMAGE_LOADER:
			ImageLoader.getInstance().loadImage(url,
					new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// A null listener is tolerated. Failure and cancellation are silently
							// ignored.
							if (listener !=null) {
								listener.onImageDownloaded(loadedImage);
							}
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			break;
		default:
			throw new IllegalArgumentException("Unhandled ImageDownloadImpl type :" + imageDownloaderImpl);
		}
	}
	
	/**
	 * Equality is by identity, so every instance is its own entry in picassoTargets.
	 */
	private static class PicassoTarget implements Target {

		private ImageDownloaderWrapperListener listener;

		PicassoTarget(ImageDownloaderWrapperListener listener) {
			this.listener = listener;
			picassoTargets.add(this);
		}

		@Override
		public void onPrepareLoad(Drawable placeholder) {
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
			// The entry is removed on both success and failure so that the set does not grow.
			picassoTargets.remove(this);
			if (listener != null) {
				listener.onImageDownloaded(bitmap);
			}
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			// On failure the listener is not called.
			picassoTargets.remove(this);
		}
	}

	/**
	 * Async downloads image from network, and displays it 
	 * @param url
	 * @param imageView
	 * @param placeholderRes image res which will be showed if image loading failed or it was not loaded yet 
	 * @param listener optional, can be null, called only if image was loaded or got it from cache
	 */
	public static void loadFromNetworkAndDisplay(String url, final ImageView imageView, int placeholderRes, final ImageDownloaderWrapperListener listener) {
		switch (imageDownloaderImpl) {
		case PICASSO:
			Picasso
				.with(MagazineApplication.getInstance())
				.load(url)
				.placeholder(placeholderRes)
				.error(placeholderRes)
				.into(imageView);

			// The listener gets its bitmap from a second, separate request for the same url,
			// issued only when a listener is present.
			if (listener !=null) {
				Picasso
					.with(MagazineApplication.getInstance())
					.load(url)
					.placeholder(placeholderRes)
					.error(placeholderRes)
					.into(new PicassoTarget(listener));
			}
			break;

		case UNIVERSAL_IMAGE_LOADER:
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(placeholderRes)
					.showImageOnFail(placeholderRes)
					.build();

			ImageLoader.getInstance().displayImage(url, imageView, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Called only when loading completes. Failure and cancellation never reach the
					// listener.
					if (listener !=null) {
						listener.onImageDownloaded(loadedImage);
					}					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			
			break;

		default:
			throw new IllegalArgumentException("Unhandled ImageDownloadImpl type :" + imageDownloaderImpl);
		}
	}	
}
