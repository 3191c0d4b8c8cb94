// Stand-in for the analytics kit's remote configuration interface (the kit is not served).
package shared.kits.analytics;

public interface RemoteConfiguration {
    boolean boolForIdentifier(String identifier);
}
