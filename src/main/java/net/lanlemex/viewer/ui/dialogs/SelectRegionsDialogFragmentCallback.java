/*
 * Host-activity contract that receives the region channel chosen in the dialog.
 */
package net.lanlemex.viewer.ui.dialogs;

public interface SelectRegionsDialogFragmentCallback {
    void onChannelSelected(int channel);
}
