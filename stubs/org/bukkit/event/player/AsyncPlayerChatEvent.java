/* Stand-in for Bukkit's AsyncPlayerChatEvent: a player chats; the server sends the message to the
 * recipients unless a listener cancels it. */
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

/**
 * No setMessage or setFormat, unlike Bukkit's event.
 */
public class AsyncPlayerChatEvent {
	final Player player;
	final String message;
	final Set<Player> recipients;
	boolean cancelled;

	public AsyncPlayerChatEvent(Player player, String message, Set<Player> recipients) {
		this.player = player;
		this.message = message;
		this.recipients = recipients;
	}

	public Player getPlayer() {
		return player;
	}

	public String getMessage() {
		return message;
	}

	public Set<Player> getRecipients() {
		return recipients;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
