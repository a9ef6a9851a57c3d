/* Stand-in for the Paper API, not the real one: only the members BribeRia calls, served by the stand-in server (standin.StandInServer). */
package org.bukkit;

/** Chat colours: each prints as the section sign and its code. */
public enum ChatColor {
    GREEN('a'), RED('c'), YELLOW('e'), WHITE('f'), GOLD('6'), GRAY('7');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
