/*
 * Inline HTML block that can show a preview image in place of the page. When the block asks for an
 * image and has an image path, that file under the journal path becomes the background, and a tap
 * opens FullScreenHtmlBlockActivity with the block and the path. Otherwise the link loads in
 * place.
 */
package net.lanlemex.viewer.ui.journal.elements.htmlblock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import net.lanlemex.viewer.data.model.journal.HtmlBlock;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.utils.StringUtilities;

@SuppressLint("ViewConstructor")
public class HtmlBlockView extends HtmlBlockBaseView {

    /**
     * Set by initSpecificParams while the base constructor runs; that constructor reads it right
     * afterwards through isDownloadUrlOnLaunch.
     */
    private boolean isDownloadUrlOnLaunch = false;

    public HtmlBlockView(Context context, String journalPath, HtmlBlock htmlBlock, Bundle bundle) {
        super(context, journalPath, htmlBlock, bundle);
    }

    @Override
    protected void initSpecificParams(ViewGroup root) {
        String path = journalPath + htmlBlock.getImagePath();

        if (htmlBlock.isShowImagePath() && !StringUtilities.isNullOrEmpty(htmlBlock.getImagePath())) {
            Bitmap imageBitmap = FileManager.getInstance().getFromSDCard(path);

            root.setBackgroundDrawable(new BitmapDrawable(getResources(), imageBitmap));

            root.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), FullScreenHtmlBlockActivity.class);
                    // The activity reads both extras back under these same keys, taking the block
                    // with getSerializableExtra.
                    intent.putExtra(FullScreenHtmlBlockActivity.EXTRA_HTML_BLOCK, htmlBlock);
                    intent.putExtra(FullScreenHtmlBlockActivity.EXTRA_JOURNAL_PATH, journalPath);

                    getContext().startActivity(intent);
                }
            });

            isDownloadUrlOnLaunch = false;
        } else {
            isDownloadUrlOnLaunch = true;
        }
    }

    @Override
    protected boolean isDownloadUrlOnLaunch() {
        return isDownloadUrlOnLaunch;
    }
}
