package io.rong.imlib.model;

/**
 * Stand-in for the Rong IM SDK's discussion (the SDK can't be had here). No server, so the
 * stand-in client knows no discussion and never hands one out.
 */
public class Discussion {
    private String name;

    public String getName() {
        return name;
    }
}
