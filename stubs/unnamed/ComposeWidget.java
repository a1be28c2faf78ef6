package unnamed;

/**
 * Stand-in for Glance's app widget (see androidx/glance/Glance.kt): its content, run as a plain
 * call when the widget renders.
 */
public abstract class ComposeWidget {
    public static final int $stable = 0;

    public abstract void Content();
}
