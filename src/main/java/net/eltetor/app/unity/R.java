package net.eltetor.app.unity;

public final class R {
    private R() {}
}
