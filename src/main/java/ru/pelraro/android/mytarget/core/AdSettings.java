/*
 * Immutable pair of slot id and server URL; the slot request appends the slot id to this URL as a
 * slot query parameter.
 */
package ru.pelraro.android.mytarget.core;

/**
 * What the slot request needs: the app's slot id and the ad server's URL.
 */
public final class AdSettings {
    private final int slotId;
    private final String url;

    public AdSettings(int slotId, String url) {
        this.slotId = slotId;
        this.url = url;
    }

    public int getSlotId() {
        return slotId;
    }

    public String getUrl() {
        return url;
    }
}
