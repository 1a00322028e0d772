package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/**
 * Stand-in for the Rong IM SDK's location input extension (the SDK can't be had here): where a
 * conversation type has it, the conversation screen shows a location button that asks the app's
 * RongIM.LocationProvider for a place and sends it.
 */
public class LocationInputProvider extends InputProvider.ExtendProvider {

    public LocationInputProvider(RongContext context) {
        super(context);
    }
}
