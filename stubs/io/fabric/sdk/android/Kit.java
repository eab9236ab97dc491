// Stand-in for Fabric's Kit: the base of the reporting kits that Fabric.with starts. Each kit
// names itself; there is no upload or other outside work here.
package io.fabric.sdk.android;

public abstract class Kit {
    public abstract String getIdentifier();
}
