// Stand-in for NeoForge's Dist: a plain host for the mod, not NeoForge.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
