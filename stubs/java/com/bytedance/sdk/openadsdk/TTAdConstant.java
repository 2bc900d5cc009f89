// Stand-in for the Pangle ad SDK (not served by any registry): no network, every load delivers a local ad.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int VERTICAL = 1;

    private TTAdConstant() {
    }
}
