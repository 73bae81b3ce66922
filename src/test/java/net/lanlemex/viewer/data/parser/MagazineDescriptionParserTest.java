/*
 * Checks that MagazineDescriptionParser turns an issue's XML description into a Magazine: document
 * colour and default orientation from the head, then pages with their links, audio, maps, slide
 * objects and layer groups. Each test builds a small document with parse and asserts on the
 * returned model, and bad head values must throw IllegalArgumentException.
 */
package net.lanlemex.viewer.data.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Configuration;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.lanlemex.viewer.data.model.journal.InfoBlock;
import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.journal.LayerButton;
import net.lanlemex.viewer.data.model.journal.LayerGroup;
import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.data.model.journal.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagazineDescriptionParserTest {

    /**
     * Attributes shared by the test elements: both orientations on, portrait coordinates x1 to y2
     * as 10, 20, 30, 40 and landscape lx1 to ly2 as 1 to 4, so an assertion can tell which set a
     * getter read; getX1 for portrait gives 10.
     */
    private static final String AT = " PortraitOrientation=\"1\" LandscapeOrientation=\"1\""
            + " x1=\"10\" x2=\"20\" y1=\"30\" y2=\"40\" lx1=\"1\" lx2=\"2\" ly1=\"3\" ly2=\"4\"";

    private static Magazine parse(String head, String pages) throws Exception {
        // Head and pages are joined as given inside one Root element, so either may be empty.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root>" + head + pages + "</Root>";
        return new MagazineDescriptionParser(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).parse();
    }

    @Test
    public void parsesIssueIntoPagesWithTheirElements() throws Exception {
        Magazine magazine = parse("<BackgroundDocumentColor>0</BackgroundDocumentColor>"
                + "<DefaultOrientation>landscape</DefaultOrientation>",
                "<Page portrait=\"1\"><Background>p1.jpg</Background>"
                + "<Link" + AT + " Number=\"2\" String=\"\"/>"
                + "<Audio" + AT + " AudioPath=\"a.mp3\"/>"
                + "<Map" + AT + " center=\"47.3,8.5\" zoomLevel=\"10\"><Object name=\"Base\" latitude=\"47.3\"/></Map>"
                + "<Layer" + AT + " group=\"1\"><Link" + AT + " Number=\"3\"/></Layer>"
                + "<Layer" + AT + " group=\"1\" visible=\"0\"><Audio" + AT + " AudioPath=\"l.mp3\"/></Layer>"
                + "<LayerButton" + AT + " group=\"1\" LayerID=\"5\" layerAction=\"showhide\" groupAction=\"invert\"/>"
                + "</Page><Page><Background>p2.jpg</Background></Page>");

        // A colour value of 0 maps to the black background resource; an absent colour gives white,
        // as the next test shows.
        assertEquals(Magazine.BACKGROUND_DOCUMENT_RES_BLACK, magazine.getBackgroundDocumentColorInteger());
        assertEquals(Magazine.Orientation.LANDSCAPE, magazine.getDefaultOrientation());
        List<Page> pages = magazine.getPages();
        assertEquals(2, pages.size());
        Page page = pages.get(0);
        assertEquals(1, page.getNumber());
        assertEquals(2, page.getLinks().get(0).getNumber());
        assertEquals(10, page.getLinks().get(0).getX1(Configuration.ORIENTATION_PORTRAIT));
        assertEquals("a.mp3", page.getAudio().get(0).getAudioPath());
        JournalMap map = page.getJournalMaps().get(0);
        assertEquals("47.3,8.5", map.getCenter());
        assertEquals(10, (int) map.getZoomLevel());
        assertEquals("Base", map.getObjects().get(0).getName());

        // Both Layer elements carry group 1, so they are merged into one LayerGroup and kept in
        // document order.
        assertEquals(1, page.getLayerGroups().size());
        LayerGroup group = page.getLayerGroups().get(0);
        assertEquals(1, group.getGroup());
        Layer first = group.getLayers().get(0);
        Layer second = group.getLayers().get(1);
        assertEquals(3, first.getLinks().get(0).getNumber());
        // A layer without a visible attribute counts as visible; visible="0" hides it.
        assertTrue(first.isVisibility());
        assertEquals("l.mp3", second.getAudios().get(0).getAudioPath());
        assertFalse(second.isVisibility());
        LayerButton button = group.getLayerButtons().get(0);
        assertEquals(5, button.getLayerID());
        // The lowercase values showhide and invert map to the enum constants ShowHide and Invert.
        assertEquals(LayerButton.LayerAction.ShowHide, button.getLayerAction());
        assertEquals(LayerButton.GroupAction.Invert, button.getGroupAction());
        // The LayerButton belongs to the group, not to a layer, and a layer with no buttons holds
        // null rather than an empty list.
        assertNull(second.getLayerButtons());
    }

    @Test
    public void rejectsUnknownDocumentColourAndOrientation() throws Exception {
        String[] heads = {"<BackgroundDocumentColor>2</BackgroundDocumentColor>",
                "<DefaultOrientation>upside</DefaultOrientation>"};
        for (String head : heads) {
            // fail throws AssertionError, which the IllegalArgumentException catch does not
            // swallow, so an accepted head still fails the test.
            try {
                parse(head, "");
                fail("accepted " + head);
            } catch (IllegalArgumentException expected) {
            }
        }
        assertEquals(Magazine.BACKGROUND_DOCUMENT_RES_WHITE, parse("", "").getBackgroundDocumentColorInteger());
    }

    @Test
    public void readsElementAttributesOnlyWithOrientationAndDropsUnplacedSlideObjects() throws Exception {
        Page page = parse("", "<Page>"
                + "<SlideObject" + AT + " Position=\"-1\" XOffset=\"1\" YOffset=\"1\"/>"
                + "<SlideObject" + AT + " Position=\"6\" XOffset=\"200\" YOffset=\"0\"/>"
                + "<Link ObjectID=\"9\" Number=\"x\"/>"
                + "<Layer" + AT + "/>"
                + "</Page>").getPages().get(0);

        List<InfoBlock> slideObjects = page.getSlideObjects();
        // The slide object at position -1 is dropped; the one at position 6 stays, with XOffset
        // 200 and an XMultiplier of 1.
        assertEquals(1, slideObjects.size());
        assertEquals(200, slideObjects.get(0).getXOffset());
        assertEquals(1, slideObjects.get(0).getXMultiplier());
        // This link has no orientation attributes: its ObjectID is still read, but its Number
        // stays 0 instead of the non-numeric x failing the parse, and it reports no portrait
        // orientation.
        assertEquals(9, page.getLinks().get(0).getObjectId());
        assertEquals(0, page.getLinks().get(0).getNumber());
        assertFalse(page.getLinks().get(0).hasPortraitOrientation());
        // A layer with no group attribute lands in a group numbered -1.
        assertEquals(-1, page.getLayerGroups().get(0).getGroup());
    }
}
