/* Stand-in for Bukkit's CommandSender: whoever types a command. */
package org.bukkit.command;

public interface CommandSender {
	String getName();

	boolean isOp();

	void sendMessage(String message);
}
