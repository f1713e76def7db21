package net.eltetor.audio.routing;

public final class R {
    private R() {
    }
}
