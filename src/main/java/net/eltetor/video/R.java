package net.eltetor.video;

public final class R {
    private R() {
    }
}
