/* Stand-in for Bukkit's ChatColor (no registry here serves Bukkit): the colours LocalCraft uses, as Minecraft's colour codes. */
package org.bukkit;

public enum ChatColor {
	BLUE('9'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f');

	final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
