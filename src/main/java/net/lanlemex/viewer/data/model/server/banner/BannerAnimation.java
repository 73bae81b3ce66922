/*
 * Describes one animation step read by Gson: its type, how many times it runs, the duration of one
 * iteration, untyped start and end values, a reverse flag and a delay. Banner elements hold lists
 * of these inside BannerAnimations or directly, as in DragVisualElement.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerAnimation implements Serializable {

    /**
     * Each constant matches the lowercase snake_case string in the "type" key, such as "x_move"
     * for X_MOVE; an unknown string leaves animationType null.
     */
    public enum AnimationType {
        @SerializedName("visible")
        VISIBLE,
        @SerializedName("rotate")
        ROTATE,
        @SerializedName("blink")
        BLINK,
        @SerializedName("background_color")
        BACKGROUND_COLOR,
        @SerializedName("border_color")
        BORDER_COLOR,
        @SerializedName("move")
        MOVE,
        @SerializedName("x_move")
        X_MOVE,
        @SerializedName("y_move")
        Y_MOVE,
        @SerializedName("scale")
        SCALE,
    }

    @SerializedName(value = "type")
    private AnimationType animationType;

    @SerializedName(value = "repeat_count")
    private int repeatCount;

    @SerializedName(value = "iteration_time")
    private float iterationTime;

    /**
     * Declared as Object because the value's shape depends on the animation type, so Gson picks
     * the runtime type from the JSON (a number becomes a Double, an object becomes a map) and
     * callers must check or cast it.
     */
    @SerializedName(value = "start_value")
    private Object startValue;

    @SerializedName(value = "end_value")
    private Object endValue;

    private boolean reverse;

    private float delay;

    public AnimationType getAnimationType() {
        return animationType;
    }

    /**
     * Returns the configured repeat count minus one, never less than 0.
     */
    public int getRepeatCount() {
        // A JSON repeat_count of 3 returns 2, 1 returns 0, and 0, a negative value or a missing
        // key also return 0.
        return repeatCount <= 0 ? 0 : repeatCount - 1;
    }

    public float getIterationTime() {
        return iterationTime;
    }

    public Object getStartValue() {
        return startValue;
    }

    public Object getEndValue() {
        return endValue;
    }

    public boolean isReverse() {
        return reverse;
    }

    public float getDelay() {
        return delay;
    }
}
