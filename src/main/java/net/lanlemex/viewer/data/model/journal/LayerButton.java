/*
 * Layer element for a button that acts on the layer with layerID. layerAction chooses show, hide
 * or toggle and defaults to ShowHide. groupAction is None, Same or Invert and defaults to None.
 * The image paths for the default and selected states start as empty strings rather than null.
 */
package net.lanlemex.viewer.data.model.journal;

public class LayerButton extends BaseLayerObject {

    public enum LayerAction {
        Show,
        Hide,
        ShowHide
    }

    public enum GroupAction {
        None,
        Same,
        Invert
    }

    /**
     * Stays 0 until setLayerID is called.
     */
    private int layerID;
    private String defaultImagePath = "";
    private String selectedImagePath = "";
    private LayerAction layerAction = LayerAction.ShowHide;
    private GroupAction groupAction = GroupAction.None;

    public String getSelectedImagePath() {
        return selectedImagePath;
    }

    public void setSelectedImagePath( String selectedImagePath ) {
        this.selectedImagePath = selectedImagePath;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public void setDefaultImagePath( String defaultImagePath ) {
        this.defaultImagePath = defaultImagePath;
    }

    public int getLayerID() {
        return layerID;
    }

    public void setLayerID( int layerID ) {
        this.layerID = layerID;
    }

    public LayerAction getLayerAction() {
        return layerAction;
    }

    public void setLayerAction( LayerAction layerAction ) {
        this.layerAction = layerAction;
    }

    public GroupAction getGroupAction() {
        return groupAction;
    }

    public void setGroupAction( GroupAction groupAction ) {
        this.groupAction = groupAction;
    }

    /**
     * Reports this object as a layer button to code that branches on BaseLayerObject's type.
     */
    @Override
    public Type getType() {
        return Type.LayerButton;
    }
}
