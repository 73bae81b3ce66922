/*
 * One state of a drag element: its size and a list of visual pieces from "visual_elements". The
 * list is null, not empty, when the key is absent.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DragInnerElement implements Serializable {
    private Size size;

    @SerializedName(value = "visual_elements")
    private List<DragVisualElement> visualElements;

    public Size getSize() {
        return size;
    }

    public List<DragVisualElement> getVisualElements() {
        return visualElements;
    }
}
