/*
 * Lets the user pick one region from BuildConfiguration.regionsMap, which maps display titles to
 * integer channels. The list shows the map's keys. It preselects the saved channel's index when
 * Settings says a region was already chosen, and index 0 otherwise. Taps only update selectedId;
 * Save looks the channel up by title, hands it to the host activity's callback and calls
 * Settings.saveRegionSelection. A Close button appears only once a region has been saved before.
 */
package net.lanlemex.viewer.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import androidx.fragment.app.DialogFragment;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.Log;

public class SelectRegionsDialogFragment extends DialogFragment{

    private static final int DEFAULT_CHECKED_ITEM = 0;
    private String[] regionsTitles;
    /**
     * Index into regionsTitles of the current choice; it is updated on each tap and read when Save
     * is pressed.
     */
    private int selectedId = DEFAULT_CHECKED_ITEM;
    private SelectRegionsDialogFragmentCallback selectRegionsDialogFragmentCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity is expected to implement the callback; if the cast fails, it is
            // logged and the field stays unset.
            selectRegionsDialogFragmentCallback = (SelectRegionsDialogFragmentCallback)activity;
        } catch (ClassCastException e) {
            Log.e(e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog));
        // Titles and channels are copied into parallel arrays, relying on keySet and values of the
        // same map iterating in the same order so that index i matches in both.
        regionsTitles = new String[BuildConfiguration.regionsMap.size()];
        BuildConfiguration.regionsMap.keySet().toArray(regionsTitles);
        if(Settings.isRegionSelected()){
            Integer[] channels = new Integer[BuildConfiguration.regionsMap.size()];
            BuildConfiguration.regionsMap.values().toArray(channels);
            // For example, with titles [North, South] mapped to channels [10, 20] and saved
            // channel 20, the loop stops at i = 1, so South is preselected.
            for(int i=0; i<channels.length; i++){
                if(channels[i]==Settings.getSelectedRegionChannel()){
                    selectedId = i;
                    break;
                }
            }
        }
        AlertDialogAdapter alertDialogAdapter = new AlertDialogAdapter(regionsTitles);

        dialogBuilder.setTitle(R.string.menu_item_select_region)
                .setSingleChoiceItems(alertDialogAdapter, selectedId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedId = which;
            }
        }).setPositiveButton(R.string.select_regions_dialog_fragment_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String regionTitle = regionsTitles[selectedId];
                int selectedRegionChannel = BuildConfiguration.regionsMap.get(regionTitle);
                selectRegionsDialogFragmentCallback.onChannelSelected(selectedRegionChannel);
                Settings.saveRegionSelection();
                dismiss();
            }
        });
        // On a first selection only the Save button is added.
        if(Settings.isRegionSelected()){
            dialogBuilder.setNegativeButton(R.string.select_regions_dialog_fragment_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });
        }
        final AlertDialog alertDialog = dialogBuilder.create();
        // The list view exists only after create(), so its background is set here.
        alertDialog.getListView().setBackgroundResource(android.R.color.white);
        return alertDialog;
    }

    /**
     * Feeds the title array to the single-choice list; item ids are simply positions.
     */
    class AlertDialogAdapter extends BaseAdapter {
        private String[] content;

        AlertDialogAdapter(String[] content){
            this.content = content;
        }

        @Override
        public int getCount() {
            return content.length;
        }

        @Override
        public Object getItem(int position) {
            return content[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView textView = null;
            // Recycles convertView when given; otherwise it inflates alert_dialog_content, whose
            // root must be a CheckedTextView for the cast to succeed.
            if(convertView==null) {
                LayoutInflater inflater = (LayoutInflater) MagazineApplication.getInstance().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                textView = (CheckedTextView) inflater.inflate(R.layout.alert_dialog_content, parent, false);
            } else {
                textView = (CheckedTextView) convertView;
            }
            textView.setText(content[position]);
            return textView;
        }
    }
}
