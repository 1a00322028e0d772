package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/**
 * Stand-in for the Rong IM SDK's input providers (the SDK can't be had here): the main (text)
 * input and the extensions a conversation type offers. The conversation screen offers the
 * location extension; pictures and camera have no source here.
 */
public abstract class InputProvider {

    InputProvider(RongContext context) {
    }

    public abstract static class MainInputProvider extends InputProvider {
        MainInputProvider(RongContext context) {
            super(context);
        }
    }

    public abstract static class ExtendProvider extends InputProvider {
        ExtendProvider(RongContext context) {
            super(context);
        }
    }
}
