/* Stand-in for Bukkit's Player: a player on the stand-in server, who prints each message it receives as
 * "[name] text", colour codes left out, and keeps them for the tests to read. */
package org.bukkit.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	final String name;
	public boolean op;
	public final List<String> messages = new CopyOnWriteArrayList<String>();

	public Player(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		// Always the name here; Bukkit's is settable.
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public void sendMessage(String message) {
		message = message.replaceAll("\u00a7.", "");
		System.out.println("[" + name + "] " + message);
		messages.add(message);
	}
}
