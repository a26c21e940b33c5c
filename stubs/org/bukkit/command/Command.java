/* Stand-in for Bukkit's Command: a command as plugin.yml declares it. */
package org.bukkit.command;

public class Command {
	final String name, usage;

	public Command(String name, String usage) {
		this.name = name;
		this.usage = usage;
	}

	public String getName() {
		return name;
	}

	public String getUsage() {
		return usage;
	}
}
