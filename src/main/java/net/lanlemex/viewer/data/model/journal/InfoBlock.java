/*
 * Serializable page element: an image placed at one of eight positions around an anchor, shifted
 * by x and y offsets. After parsing sets position, calculateParamsAfterParsing must run to derive
 * the x and y direction multipliers. Until then both multipliers read 0.
 */
package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;

public class InfoBlock extends PageObject implements Serializable {

    private static final long serialVersionUID = -1594316264378456909L;

    /**
     * A string constant, while position is an int; this class never compares against it.
     */
    public static final String POSITION_INCORRECT = "-1";

    private String imagePath;
    /**
     * Expected to be 0 to 7 by the time calculateParamsAfterParsing runs.
     */
    private int position;

    private int xOffset;
    private int yOffset;

    /**
     * There are no setters for the multipliers; they change only in calculateParamsAfterParsing,
     * and each is -1, 0 or 1.
     */
    private int xMultiplier;
    private int yMultiplier;

    public int getXOffset() {
        return xOffset;
    }

    public void setXOffset( int xOffset ) {
        this.xOffset = xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public void setYOffset( int yOffset ) {
        this.yOffset = yOffset;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition( int position ) {
        this.position = position;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath( String imagePath ) {
        this.imagePath = imagePath;
    }

    public int getXMultiplier() {
        return xMultiplier;
    }

    public int getYMultiplier() {
        return yMultiplier;
    }

    /**
     * Positions 0 to 7 step around the eight neighbouring directions, one direction per step.
     * Position 0 gives (0, 1), 2 gives (-1, 0), 4 gives (0, -1) and 6 gives the opposite of 2, (1,
     * 0). Any other value throws IllegalArgumentException and leaves the earlier multipliers as
     * they were.
     */
    public void calculateParamsAfterParsing() {
        switch( position ) {
            case 0:
                xMultiplier = 0;
                yMultiplier = 1;
                break;
            case 1:
                xMultiplier = -1;
                yMultiplier = 1;
                break;
            case 2:
                xMultiplier = -1;
                yMultiplier = 0;
                break;
            case 3:
                xMultiplier = -1;
                yMultiplier = -1;
                break;
            case 4:
                xMultiplier = 0;
                yMultiplier = -1;
                break;
            case 5:
                xMultiplier = 1;
                yMultiplier = -1;
                break;
            case 6:
                xMultiplier = 1;
                yMultiplier = 0;
                break;
            case 7:
                xMultiplier = 1;
                yMultiplier = 1;
                break;
            default:
                throw new IllegalArgumentException( "position : " + position + " isn't handled" );
        }
    }
}
