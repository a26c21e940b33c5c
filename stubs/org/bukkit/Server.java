/* Stand-in for a Minecraft server and its plugin manager (a host program, not rebuilt): it enables the plugin
 * that plugin.yml names and takes console lines, as the README says. */
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import translator.TranslatorService;

public class Server {
	public final Map<String, Player> players = new LinkedHashMap<>();
	JavaPlugin plugin;
	Command command;
	Listener listener;

	public static void main(String[] args) throws Exception {
		TranslatorService.start();
		Server server = new Server();
		server.load(new File("plugins"));
		Scanner in = new Scanner(System.in);
		for (String line; in.hasNextLine() && !(line = in.nextLine()).equals("stop");)
			try {
				server.console(line);
			} catch (Exception e) {
				System.out.println(e);
			}
		System.exit(0);
	}

	@SuppressWarnings("unchecked")
	public void load(File pluginsFolder) throws Exception {
		Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		Map<String, Map<String, String>> commands = (Map<String, Map<String, String>>) description.get("commands");
		String name = commands.keySet().iterator().next();
		command = new Command(name, commands.get(name).get("usage"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
		plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
		plugin.onEnable();
	}

	public void console(String line) throws Exception {
		String[] words = line.split(" ");
		Player player = players.get(words[0]);
		if (words[0].equals("join")) {
			players.put(words[1], new Player(words[1]));
			callEvent(new PlayerJoinEvent(players.get(words[1])));
		} else if (words[0].equals("op"))
			players.get(words[1]).op = true;
		else if (!words[1].equals("/" + command.getName())) {
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, line.substring(words[0].length() + 1),
					new HashSet<>(players.values()));
			callEvent(event);
			if (!event.isCancelled())
				for (Player recipient : event.getRecipients())
					recipient.sendMessage("<" + player.getDisplayName() + "> " + event.getMessage());
		} else if (plugin != null)
			plugin.onCommand(player, command, command.getName(), Arrays.copyOfRange(words, 2, words.length));
		else
			player.sendMessage("Cannot execute command '" + command.getName() + "': the plugin is disabled.");
	}

	void callEvent(Object event) throws Exception {
		if (listener != null)
			for (Method method : listener.getClass().getDeclaredMethods())
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == event.getClass()) {
					method.setAccessible(true);
					method.invoke(listener, event);
				}
	}

	/**
	 * Returns the server itself, whereas Bukkit returns a separate PluginManager.
	 */
	public Server getPluginManager() {
		return this;
	}

	/**
	 * Keeps only the last listener given and ignores the plugin argument, whereas Bukkit's
	 * PluginManager registers every listener of every plugin.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		this.listener = listener;
	}

	/**
	 * Only drops the plugin reference and ignores the argument, whereas Bukkit's disablePlugin
	 * also calls the plugin's onDisable.
	 */
	public void disablePlugin(JavaPlugin plugin) {
		this.plugin = null;
	}
}
