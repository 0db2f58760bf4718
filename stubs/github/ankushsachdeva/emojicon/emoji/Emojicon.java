/*
 * Stand-in for the emojicon library class Emojicon (not served by any registry here): one emoji
 * as its text.
 */
package github.ankushsachdeva.emojicon.emoji;

public final class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
