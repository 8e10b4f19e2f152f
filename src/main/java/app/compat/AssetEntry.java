package app.compat;

/** One profile entry of an asset load. */
public final class AssetEntry {
}
