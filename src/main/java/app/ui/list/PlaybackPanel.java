package app.ui.list;

/**
 * The live page's playback panel; the page only declares a field of this type.
 */
public class PlaybackPanel {
}
