package com.elrino.LocalCraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import translator.TranslatorService;

class LocalCraftTest {
	@TempDir
	File plugins;
	Server server;

	@BeforeEach
	void start() throws Exception {
		// The first load writes the default config.yml. Its empty '' values are then filled and
		// the plugin reloaded, because left empty they keep it disabled, as the blank-folder test
		// shows.
		restart();
		Files.writeString(configFile(), config().replace("''", "secret"));
		restart();
	}

	void restart() throws Exception {
		server = new Server();
		server.load(plugins);
		server.console("join alice");
		server.console("join bob");
		server.console("op alice");
	}

	/**
	 * The first word must name a joined player. That player's inbox is cleared, and only what
	 * reached them before console returns comes back, one message per line.
	 */
	String say(String line) throws Exception {
		List<String> messages = server.players.get(line.split(" ")[0]).messages;
		messages.clear();
		server.console(line);
		return String.join("\n", messages);
	}

	Path configFile() {
		return plugins.toPath().resolve("LocalCraft/config.yml");
	}

	String config() throws Exception {
		return Files.readString(configFile());
	}

	/**
	 * Polls every 100 ms for at most about ten seconds, so translated chat that arrives after
	 * console returns is still seen.
	 */
	boolean receives(String player, String message) throws Exception {
		List<String> messages = server.players.get(player).messages;
		for (int i = 0; i < 100 && !messages.contains(message); i++)
			Thread.sleep(100);
		return messages.contains(message);
	}

	@Test
	void enablingChecksCredentialsAndResetsAPastMonth() throws Exception {
		server = new Server();
		// A fresh subfolder holds only the default config, so the plugin disables itself and the
		// server answers the command.
		server.load(new File(plugins, "blank"));
		server.console("join carol");
		assertEquals("Cannot execute command 'lc': the plugin is disabled.", say("carol /lc get enabled"));
		restart();
		say("alice /lc set statistics count 5");
		say("alice /lc set statistics date 01/01/2100");
		restart();
		assertTrue(config().contains("characterCount: 5\n"));
		// A count with a future reset date survived the restart. With a past date, loading sets
		// the count to zero and moves the reset to day 15 of next month.
		say("alice /lc set statistics date 15/03/2020");
		restart();
		String next = LocalDate.now().plusMonths(1).format(DateTimeFormatter.ofPattern("15/MM/yyyy"));
		assertTrue(config().contains("characterCount: 0\n"));
		assertTrue(config().contains("characterLimitResetDate: " + next));
	}

	@Test
	void getEnabledAndLanguage() throws Exception {
		assertEquals("You have translation to: true", say("bob /lc get enabled"));
		assertEquals("Your language is set to: ", say("bob /lc get language"));
	}

	@Test
	void setEnabled() throws Exception {
		assertTrue(say("bob /lc set enabled false").startsWith("Translation has been set to: false\nDon't forget"));
		assertEquals("You must enter a boolean value (true or false)!", say("bob /lc set enabled maybe"));
		assertTrue(config().contains("enabled: false"));
	}

	@Test
	void setLanguage() throws Exception {
		// Disabling translation first makes the reply add the enable reminder. Names are stored
		// upper-cased, and auto_detect is refused.
		say("bob /lc set enabled false");
		assertTrue(say("bob /lc set language french").startsWith(
				"Your language has been set to: FRENCH\nDon't forget to enable translation!"));
		assertTrue(say("bob /lc set language klingon").startsWith("Invalid language!"));
		assertTrue(say("bob /lc set language auto_detect").startsWith("Invalid language!"));
		assertTrue(config().contains("language: FRENCH"));
	}

	@Test
	void getStatisticsForOperators() throws Exception {
		assertEquals("You must be OP to execute that command.", say("bob /lc get statistics"));
		assertTrue(say("alice /lc get statistics").startsWith("You are still beneath the character limit."));
		// 2500 used of a 2000 limit gives 2000 - 2500 = -500 left and 2500 / 2000 × 100 = 125.0%
		// usage.
		say("alice /lc set statistics count 2500");
		say("alice /lc set statistics limit 2000");
		assertEquals("You have exceeded the character limit! All translations will now fail.\nCharacters used: 2500"
				+ "\nCharacter limit: 2000\nCharacters left: -500\nUsage: 125.0%", say("alice /lc get statistics"));
	}

	@Test
	void setStatisticsForOperators() throws Exception {
		assertEquals("You must be OP to execute that command.", say("bob /lc set statistics count 7"));
		// A one-digit day and month are accepted and stored zero-padded.
		assertEquals("The reset date has been set to: 01/02/2027", say("alice /lc set statistics date 1/2/2027"));
		assertEquals("That is not a valid number!", say("alice /lc set statistics count many"));
		assertEquals("That is not a valid number!", say("alice /lc set statistics limit many"));
		assertEquals("Invalid date! Correct format: DD/MM/YYYY", say("alice /lc set statistics date tomorrow"));
		assertTrue(config().contains("characterLimitResetDate: 01/02/2027"));
	}

	@Test
	void invalidUsage() throws Exception {
		assertTrue(say("alice /lc nonsense").startsWith("Invalid usage! Use this format: /lc get enabled|language"));
	}

	@Test
	void welcomeOnlyNewPlayers() throws Exception {
		assertTrue(server.players.get("alice").messages.get(0).startsWith("Welcome, alice!"));
		say("alice /lc get enabled");
		server.console("join alice");
		assertEquals(List.of(), server.players.get("alice").messages);
	}

	@Test
	void chatIsTranslatedForRecipientsWithALanguage() throws Exception {
		TranslatorService.start();
		server.console("join carol");
		server.console("join dave");
		say("bob /lc set language french");
		say("dave /lc set language french");
		assertEquals("<alice> hello world", say("alice hello world"));
		assertTrue(receives("bob", "<alice> [fr] hello world") && receives("carol", "<alice> hello world")
				&& receives("dave", "<alice> [fr] hello world"));
		// 11 is the length of "hello world", counted once even though both bob and dave receive it
		// in French.
		assertTrue(config().contains("characterCount: 11\n"));
		// With an unknown language stored, bob gets the untranslated message after the restart.
		Files.writeString(configFile(), config().replace("FRENCH", "KLINGON"));
		restart();
		say("alice hello world");
		assertTrue(receives("bob", "<alice> hello world"));
	}
}
