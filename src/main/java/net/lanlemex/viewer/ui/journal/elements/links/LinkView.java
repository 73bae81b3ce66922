package net.lanlemex.viewer.ui.journal.elements.links;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.journal.elements.PageElementView;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;
import net.lanlemex.viewer.utils.StringUtilities;

/**
 * Interactive View with image
 */
public abstract class LinkView extends PageElementView implements View.OnClickListener {

    /**
     * Builds a LinkView for the given filePath.
     *
     * @param context The current context.
     * @param filePath The file path from Page of the current Link.
     * @param journalLocalPath The local journal path.
     */
    public LinkView(Context context, String filePath, String journalLocalPath) {
        super(context);
        // filePath is optional. With a null or empty path no image is added, and the view is still
        // a clickable area filled with the background color.
        if (!StringUtilities.isNullOrEmpty(filePath)) {
            ImageView linkImage = (ImageView) layoutInflater.inflate(R.layout.link_view, this, false);
            // The path is joined by plain concatenation, so journalLocalPath must end with a
            // separator or filePath must begin with one.
            ImageDownloaderWrapper.loadFromFileSystemAndDisplay(journalLocalPath + filePath, linkImage);
            addView(linkImage);
        }
        // This abstract method runs inside the superclass constructor, before subclass fields are
        // assigned. Overrides must not read those fields.
        setBackgroundColor(getBackgroundColor());
        setOnClickListener(this);
    }

    @Override
    public void clear() {
        // Do nothing
    }

    /**
     * @return the background color
     */
    abstract int getBackgroundColor();
}
