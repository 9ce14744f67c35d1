// Stand-in for the emojicon library's emoji value (com.rockerhieu.emojicon.emoji.Emojicon; the library is not
// served): one emoji as its plain Unicode text.
package com.rockerhieu.emojicon.emoji;

public class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
