package be.welvevex.app.companion;

import unnamed.ColorSource;
import unnamed.ColorValues;
import unnamed.DayNightColor;

/**
 * Widget palette. Each entry pairs a day color with a night color and is read through its getter
 * or, from the widgets, its field. Chip and track share the same night value.
 */
final class RevColors {
    public static final RevColors INSTANCE = new RevColors();
    static final ColorSource surface = new DayNightColor(ColorValues.fromLong(4294967295L), ColorValues.fromLong(4280032286L));
    static final ColorSource text = new DayNightColor(ColorValues.fromLong(4280225800L), ColorValues.fromLong(4294967295L));
    static final ColorSource secondary = new DayNightColor(ColorValues.fromLong(4284243043L), ColorValues.fromLong(4289638070L));
    static final ColorSource accent = new DayNightColor(ColorValues.fromLong(4290270735L), ColorValues.fromLong(4293959019L));
    static final ColorSource chip = new DayNightColor(ColorValues.fromInt(703634795), ColorValues.fromInt(871406955));
    static final ColorSource track = new DayNightColor(ColorValues.fromInt(582505999), ColorValues.fromInt(871406955));

    private RevColors() {
    }

    public final ColorSource getAccent() {
        return accent;
    }

    public final ColorSource getChip() {
        return chip;
    }

    public final ColorSource getSecondary() {
        return secondary;
    }

    public final ColorSource getSurface() {
        return surface;
    }

    public final ColorSource getText() {
        return text;
    }

    public final ColorSource getTrack() {
        return track;
    }
}
