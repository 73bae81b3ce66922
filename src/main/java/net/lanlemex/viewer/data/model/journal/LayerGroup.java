package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Layers and layer buttons of a page that share the same group number
 */
public class LayerGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private int group;
    private List<Layer> layers = new ArrayList<>();
    private List<LayerButton> layerButtons = new ArrayList<>();

    public int getGroup() {
        return group;
    }

    public void setGroup( int group ) {
        this.group = group;
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public void addLayer( Layer layer ) {
        layers.add( layer );
    }

    public List<LayerButton> getLayerButtons() {
        return layerButtons;
    }

    public void addLayerButtons( LayerButton layerButton ) {
        layerButtons.add( layerButton );
    }

    /**
     * Marks all layers and layer buttons of the group as placed on the second page
     * during "two pages per screen" mode.
     */
    public void setFromNextPage( boolean isFromNextPage ) {
        for( Layer layer : layers ) {
            layer.setFromNextPage( isFromNextPage );
        }
        for( LayerButton layerButton : layerButtons ) {
            layerButton.setFromNextPage( isFromNextPage );
        }
    }
}
