/*
 * Bukkit plugin that translates chat per recipient through Microsoft Translator, keeping each
 * player's settings and a shared character counter in the plugin config. onEnable must run first:
 * it loads the config, stops without registering listeners if credentials are empty, resets the
 * counter once the stored reset date has passed, and only then registers the chat and join
 * handlers. Each chat message is cancelled and re-sent by the plugin, and every recipient with
 * translation on gets a thread that translates through a cache shared by that message's threads.
 * The config is shared mutable state written from the command thread and the translation threads,
 * which both lock on the plugin instance.
 */
package com.elrino.LocalCraft;

import com.memetix.mst.MicrosoftTranslatorAPI;
import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class LocalCraft extends JavaPlugin implements Listener {

	Logger log;
	/**
	 * Assigned once in onEnable and read by every handler, so handlers rely on onEnable having
	 * run.
	 */
	FileConfiguration config;

	public void onEnable() {
		log = getLogger();
		saveDefaultConfig();
		saveConfig();
		config = getConfig();

		if (config.getString("settings.clientID").length() == 0
				|| config.getString("settings.clientSecret").length() == 0) {
			log.severe("You must enter a client ID and client secret in the config file! For more information, check the plugin's wiki.");
			// Returning here skips event registration, so with missing credentials no chat is
			// intercepted.
			getServer().getPluginManager().disablePlugin(this);
			return;
		}

		MicrosoftTranslatorAPI.setClientId(config.getString("settings.clientID"));
		MicrosoftTranslatorAPI.setClientSecret(config
				.getString("settings.clientSecret"));

		// Check the reset date of the character limit
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			Calendar resetDate = Calendar.getInstance();
			resetDate.setTime(dateFormat.parse(config
					.getString("statistics.characterLimitResetDate")));
			Calendar currentDate = Calendar.getInstance();

			// The stored date parses to midnight, so this is true from the reset day itself
			// onward.
			if (resetDate.before(currentDate)) {
				// Moves the reset to the same day of next month; for example, a stored day 15 with
				// the current month May (index 4) becomes 15 June. A December start gives month
				// index 12, which the lenient Calendar rolls into January of the next year.
				resetDate.set(currentDate.get(Calendar.YEAR),
						currentDate.get(Calendar.MONTH) + 1,
						resetDate.get(Calendar.DAY_OF_MONTH));
				config.set("statistics.characterCount", 0);
				config.set("statistics.characterLimitResetDate",
						dateFormat.format(resetDate.getTime()));
				saveConfig();
			}
		} catch (ParseException e) {
			// A bad stored date is only logged; the plugin still enables and the counter is not
			// reset.
			log.severe(e.toString());
		}

		getServer().getPluginManager().registerEvents(this, this);
	}

	/**
	 * Synchronized on the plugin so config edits here do not interleave with the counter update in
	 * translate.
	 */
	@Override
	public synchronized boolean onCommand(CommandSender sender, Command command, String label,
			String[] args) {

		if (sender instanceof Player && command.getName().equalsIgnoreCase("lc")) {
			String basePath = "users." + sender.getName();

			// Creating the user section also stops the welcome message in onPlayerJoin for this
			// player from then on.
			if (!config.contains(basePath + ".enabled"))
				config.set(basePath + ".enabled", true);

			if (!config.contains(basePath + ".language"))
				config.set(basePath + ".language", "");

			saveConfig();

			if (args.length == 2) {
				if (args[0].equalsIgnoreCase("get")) {
					if (args[1].equalsIgnoreCase("enabled")) {
						sender.sendMessage(ChatColor.YELLOW
								+ "You have translation to: " + ChatColor.GREEN
								+ config.getBoolean(basePath + ".enabled"));
						return true;
					} else if (args[1].equalsIgnoreCase("language")) {
						sender.sendMessage(ChatColor.YELLOW + "Your language is set to: "
								+ ChatColor.GREEN + config.getString(basePath + ".language"));
						return true;
					} else if (args[1].equalsIgnoreCase("statistics")) {
						if (sender.isOp()) {
							int characterCount = config.getInt("statistics.characterCount");
							int characterLimit = config.getInt("statistics.characterLimit");
							// Float division, so a limit of 0 gives Infinity or NaN instead of
							// throwing; 500 of 2000 shows 25.0%.
							float usagePercentage = (float) characterCount
									/ characterLimit * 100f;

							if (characterCount < characterLimit)
								sender.sendMessage(ChatColor.GREEN
										+ "You are still beneath the character limit.");
							else
								sender.sendMessage(ChatColor.RED
										+ "You have exceeded the character limit! All translations will now fail.");

							sender.sendMessage(ChatColor.YELLOW + "Characters used: "
									+ ChatColor.GREEN + characterCount);
							sender.sendMessage(ChatColor.YELLOW + "Character limit: "
									+ ChatColor.GREEN + characterLimit);
							sender.sendMessage(ChatColor.YELLOW + "Characters left: "
									+ ChatColor.GREEN + (characterLimit - characterCount));
							sender.sendMessage(ChatColor.YELLOW + "Usage: " + ChatColor.GREEN
									+ usagePercentage + "%");
							return true;
						} else {
							sender.sendMessage(ChatColor.RED
									+ "You must be OP to execute that command.");
							return true;
						}
					}
				}
			} else if (args.length == 3) {
				if (args[0].equalsIgnoreCase("set")) {
					if (args[1].equalsIgnoreCase("enabled")) {
						if (args[2].equalsIgnoreCase("true")
								|| args[2].equalsIgnoreCase("false")) {
							// Only reached for "true" or "false" in any case, so parseBoolean
							// never falls back to false on bad input.
							config.set(basePath + ".enabled",
									Boolean.parseBoolean(args[2]));
							saveConfig();
							sender.sendMessage(ChatColor.YELLOW
									+ "Translation has been set to: " + ChatColor.GREEN
									+ args[2]);

							if (config.getString(basePath + ".language").length() == 0) {
								sender.sendMessage(ChatColor.BLUE
										+ "Don't forget to set your language! Command usage: "
										+ formatCommandUsageString(command.getUsage()));
							}

							return true;
						} else {
							sender.sendMessage(ChatColor.RED
									+ "You must enter a boolean value (true or false)!");
							return true;
						}
					} else if (args[1].equalsIgnoreCase("language")) {
						// Upper-cased because containsLanguage compares enum names
						// case-sensitively, so "french" is checked as "FRENCH".
						args[2] = args[2].toUpperCase();

						if (containsLanguage(args[2])) {
							config.set(basePath + ".language", args[2]);
							saveConfig();
							sender.sendMessage(ChatColor.YELLOW + "Your language has been set to: "
									+ ChatColor.GREEN + args[2]);

							if (!config.getBoolean(basePath + ".enabled")) {
								sender.sendMessage(ChatColor.BLUE
										+ "Don't forget to enable translation! Command usage: "
										+ formatCommandUsageString(command.getUsage()));
							}

							return true;
						} else {
							sender.sendMessage(ChatColor.RED
									+ "Invalid language! Please enter the english name of the language you would like to use.");
							return true;
						}
					}
				}
			} else if (args.length == 4) {
				if (args[0].equalsIgnoreCase("set")) {
					if (args[1].equalsIgnoreCase("statistics")) {
						if (sender.isOp()) {
							if (args[2].equalsIgnoreCase("count")) {
								try {
									int count = Integer.parseInt(args[3]);
									config.set("statistics.characterCount", count);
									saveConfig();
									sender.sendMessage(ChatColor.YELLOW
											+ "The character count has been set to: "
											+ ChatColor.GREEN + count);
									return true;
								} catch (Exception e) {
									sender.sendMessage(ChatColor.RED
											+ "That is not a valid number!");
									return true;
								}
							} else if (args[2].equalsIgnoreCase("limit")) {
								try {
									int limit = Integer.parseInt(args[3]);
									config.set("statistics.characterLimit", limit);
									saveConfig();
									sender.sendMessage(ChatColor.YELLOW
											+ "The character limit has been set to: "
											+ ChatColor.GREEN + limit);
									return true;
								} catch (Exception e) {
									sender.sendMessage(ChatColor.RED
											+ "That is not a valid number!");
									return true;
								}
							} else if (args[2].equalsIgnoreCase("date")) {
								try {
									SimpleDateFormat dateFormat = new SimpleDateFormat(
											"dd/MM/yyyy");
									Calendar resetDate = Calendar.getInstance();
									resetDate.setTime(dateFormat.parse(args[3]));
									// Storing the re-formatted date normalizes lenient input, so a
									// day past the month's end is saved as the matching day of the
									// next month.
									String result = dateFormat.format(resetDate.getTime());
									config.set("statistics.characterLimitResetDate", result);
									saveConfig();
									sender.sendMessage(ChatColor.YELLOW
											+ "The reset date has been set to: "
											+ ChatColor.GREEN + result);
									return true;
								} catch (ParseException e) {
									sender.sendMessage(ChatColor.RED
											+ "Invalid date! Correct format: DD/MM/YYYY");
									return true;
								}
							}
						} else {
							sender.sendMessage(ChatColor.RED
									+ "You must be OP to execute that command.");
							return true;
						}
					}
				}
			}

		}

		// Reached for non-player senders, other commands, wrong argument counts and any unmatched
		// subcommand.
		sender.sendMessage(ChatColor.RED + "Invalid usage! Use this format: "
				+ formatCommandUsageString(command.getUsage()));

		return true;
	}

	@EventHandler
	void onPlayerJoin(PlayerJoinEvent event) {
		// Sent only to players with no users entry, meaning those who have never used /lc, with
		// <PLAYER> replaced by their name.
		if (config.getString("settings.welcomeMessage").length() != 0
				&& !config.contains("users." + event.getPlayer().getName())) {
			event.getPlayer().sendMessage(
					config.getString("settings.welcomeMessage").replace("<PLAYER>",
							event.getPlayer().getName()));
		}
	}

	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent event) {
		// Skip commands and messages that are already cancelled
		if (event.getMessage().startsWith("/") || event.isCancelled())
			return;

		// Cancelling stops the server's own broadcast; the plugin then delivers each line itself.
		event.setCancelled(true);
		// Created per message and keyed by message text, then upper-cased language, so recipients
		// sharing a language cost one API call.
		HashMap<String, HashMap<String, String>> cache = new HashMap<String, HashMap<String, String>>();

		// The sender always sees the original text in the same format as formatChatMessage.
		event.getPlayer().sendMessage(
				"<" + event.getPlayer().getDisplayName() + "> " + event.getMessage());

		for (Player p : event.getRecipients()) {				
			// Skipped because the sender was already echoed above.
			if (p == event.getPlayer())
				continue;

			String basePath = "users." + p.getName();

			// Needs both the enabled flag and a non-empty language; anyone else gets the original
			// text right away.
			if (config.getBoolean(basePath + ".enabled")
					&& config.getString(basePath + ".language").length() != 0) {
				class PlayerThread implements Runnable {
					public void run() {
						String translation = "";
						// The lock is held across the translate call, so this message's threads
						// translate one at a time and each language is requested at most once.
						synchronized (cache) {
							if (cache.containsKey(event.getMessage())) {
								HashMap<String, String> translationHashMap = cache.get(event.getMessage());
								if (translationHashMap.containsKey(config.getString(basePath + ".language")
										.toUpperCase())) {
									translation = translationHashMap.get(config.getString(
											basePath + ".language").toUpperCase());
								} else {
									translation = translate(event.getMessage(),
											config.getString(basePath + ".language").toUpperCase());
									translationHashMap.put(config.getString(basePath + ".language")
											.toUpperCase(), translation);
								}
							} else {
								translation = translate(event.getMessage(),
										config.getString(basePath + ".language").toUpperCase());
								HashMap<String, String> translationHashMap = new HashMap<String, String>();
								translationHashMap.put(config.getString(basePath + ".language")
										.toUpperCase(), translation);
								cache.put(event.getMessage(), translationHashMap);

							}
						}

						p.sendMessage(formatChatMessage(event.getPlayer(), translation));
					}

				}
				// One thread per translating recipient keeps the network call off the chat thread;
				// delivery order between recipients is not fixed.
				new Thread(new PlayerThread()).start();
			} else {
				p.sendMessage(formatChatMessage(event.getPlayer(), event.getMessage()));
			}
		}
	}

	/**
	 * Returns the original message if the language is not supported or the API call throws, so
	 * chat is never dropped.
	 */
	String translate(String message, String toLanguage) {
		if (containsLanguage(toLanguage))
			try {

				String translation = Translate.execute(message,
						Language.valueOf(toLanguage));
				// Only successful translations are counted, by the source message length; locking
				// on this matches onCommand's monitor.
				synchronized (this) {
					config.set("statistics.characterCount",
							config.getInt("statistics.characterCount") + message.length());
					saveConfig();
				}

				return translation;
			} catch (Exception e) {
				log.severe(e.toString());
			}

		log.severe("Can't translate \"" + message + "\" to \"" + toLanguage
				+ "\"!");
		return message;
	}

	/**
	 * Exact, case-sensitive match against the translator's Language enum names; AUTO_DETECT is
	 * rejected because it is not a target language.
	 */
	boolean containsLanguage(String language) {
		if (!language.equalsIgnoreCase("AUTO_DETECT"))
			for (Language supported : Language.values()) {
				if (supported.name().equals(language))
					return true;
			}

		return false;
	}

	String formatChatMessage(Player p, String message) {
		return "<" + p.getDisplayName() + "> " + message;
	}

	String formatCommandUsageString(String usage) {
		// Turns % into the section sign so color codes written with % in the command's usage text
		// show as colors.
		return ChatColor.WHITE + usage.replace("%", "\u00a7");
	}
}
