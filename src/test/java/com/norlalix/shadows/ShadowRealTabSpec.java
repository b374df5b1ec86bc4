package com.norlalix.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's ShadowTabSpec, so the framework's TabSpec runs. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
