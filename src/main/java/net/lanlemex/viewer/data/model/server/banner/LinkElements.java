/*
 * Holds a list of LinkElement under the field name visualElements, and declares no accessors.
 */
package net.lanlemex.viewer.data.model.server.banner;

import java.util.List;

public class LinkElements {
    private List<LinkElement> visualElements;
}
