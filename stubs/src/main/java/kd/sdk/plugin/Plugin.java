// Stand-in for the host platform: marks a plugin of the platform's SDK.
package kd.sdk.plugin;

public interface Plugin {
}
