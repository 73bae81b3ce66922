package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;

/**
 * Page object that belongs to a {@link LayerGroup}
 */
public abstract class BaseLayerObject extends PageObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        Layer,
        LayerButton
    }

    /**
     * Group number, -1 if the object has no group
     */
    private int group = -1;

    public int getGroup() {
        return group;
    }

    public void setGroup( int group ) {
        this.group = group;
    }

    public abstract Type getType();
}
