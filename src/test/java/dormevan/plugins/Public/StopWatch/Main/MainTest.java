/*
 * Drives the StopWatch plugin end to end through the stub server. Each test calls start, which
 * builds a Server that loads and enables Main and joins alice and bob. The test then sends chat
 * commands, console commands or click events and checks the messages each sender collected.
 * Countdown lines and ticks arrive later, so those checks poll with told, while replies that come
 * during the chat call are read by index at once.
 */
package dormevan.plugins.Public.StopWatch.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the plugin, run through the stand-in server as the console runs it: the server loads
 * plugin.yml and enables Main, and an operator (alice) and a player who is not one (bob) join.
 */
class MainTest
{
	/**
	 * JUnit gives each test a new empty folder, so no config.yml carries over between tests.
	 */
	@TempDir
	File plugins;
	Server server;
	Main main;
	Player alice;
	Player bob;

	/** Starts the server, with a saved config.yml in the data folder unless it is null. */
	void start(String savedConfig) throws Exception
	{
		if (savedConfig != null)
		{
			// Written before the Server exists, so the plugin finds this file when enabled.
			new File(plugins, "StopWatch").mkdirs();
			Files.write(new File(plugins, "StopWatch/config.yml").toPath(), savedConfig.getBytes("UTF-8"));
		}
		// Each new Server also becomes the one that the static Bukkit calls reach.
		server = new Server(plugins);
		main = (Main) server.loadPlugin();
		// The third argument makes alice an operator; the stub player grants permissions to
		// operators only, so bob fails every check.
		alice = new Player(server, "alice", true);
		bob = new Player(server, "bob", false);
		server.join(alice);
		server.join(bob);
	}

	@AfterEach
	void stop()
	{
		// Ends the server that the test's last start built; any earlier one was disabled inside
		// the test.
		server.disable();
	}

	/** Waits up to 5 seconds for a message to the player that ends with the text. */
	static boolean told(Player player, String text) throws InterruptedException
	{
		// 100 tries 50 ms apart make the 5 seconds; endsWith lets a reply with a leading colour
		// code match.
		for (int i = 0; i < 100; i++)
		{
			for (String message : player.messages)
			{
				if (message.endsWith(text))
				{
					return true;
				}
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** The time that /WatchTime tells alice: the number between the colour codes after "for ". */
	double time(int watch)
	{
		alice.messages.clear();
		alice.chat("/WatchTime " + watch);
		// Read with no wait, so the reply must come during the chat call; the clear makes it index
		// 0.
		String told = alice.messages.get(0);
		// The 6 skips "for " and a two-character colour code, and the -2 drops the code before "
		// seconds": "for §X1.5§Y seconds" gives "1.5".
		return Double.parseDouble(told.substring(told.indexOf("for ") + 6, told.indexOf(" seconds") - 2));
	}

	/** Whether the watch's time grows over a tenth of a second, once a tick under way has ended. */
	boolean grows(int watch) throws InterruptedException
	{
		Thread.sleep(20);
		double before = time(watch);
		Thread.sleep(100);
		// A stopped or paused watch reads the same both times, so this gives false for it.
		return time(watch) > before;
	}

	@Test
	void enableSavesConfigAndSizesWatchesByMaxWatches() throws Exception
	{
		final List<String> logged = new CopyOnWriteArrayList<String>();
		Handler handler = new Handler()
		{
			public void publish(LogRecord record)
			{
				logged.add(record.getMessage());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		};
		start(null);
		// Attached after start, so only records logged from here on, such as the disable notice,
		// are kept.
		server.getLogger().addHandler(handler);
		assertTrue(new File(plugins, "StopWatch/config.yml").exists());
		// 9 is the highest watch that the bundled MaxWatches of 10 allows.
		alice.chat("/StartWatch 9");
		assertTrue(told(alice, "Watch started"));
		server.disable();
		server.getLogger().removeHandler(handler);
		assertTrue(logged.contains("--- StopWatch is being disabled ---"));
		// the watch's timer ends with the plugin, once a tick under way has ended
		Thread.sleep(20);
		double stopped = main.WatchTime[9];
		Thread.sleep(100);
		assertEquals(stopped, main.WatchTime[9]);

		// With MaxWatches 2, only watches 0 and 1 exist.
		start("MaxWatches: 2\n");
		alice.chat("/StartWatch 2");
		assertTrue(told(alice, "Invalid watch number"));
		server.disable();

		// a saved config.yml without the key gets the bundled value, 10
		new File(plugins, "StopWatch/config.yml").delete();
		start("Other: 1\n");
		alice.chat("/StartWatch 9");
		assertTrue(told(alice, "Watch started"));
	}

	@Test
	void startWatchRunsAndWatchTimeTellsIt() throws Exception
	{
		start(null);
		alice.chat("/StartWatch 0");
		assertTrue(told(alice, "Watch started"));
		assertTrue(grows(0));
		// A watch never started reads 0.0, and starting watch 0 leaves watch 1 alone.
		assertEquals(0.0, time(1));
	}

	@Test
	void stopWatchTellsTimeAndStops() throws Exception
	{
		start(null);
		alice.chat("/StartWatch 0");
		alice.chat("/StopWatch 0");
		// Index 0 is the "Watch started" reply, so the running time is told before the stop
		// notice.
		assertTrue(alice.messages.get(1).contains("The watch has been running for"));
		assertTrue(told(alice, "Watch stopped"));
		assertFalse(grows(0));
	}

	@Test
	void continueWatchRunsAgain() throws Exception
	{
		start(null);
		alice.chat("/StartWatch 0");
		alice.chat("/StopWatch 0");
		alice.chat("/ContinueWatch 0");
		assertTrue(told(alice, "Watch continued."));
		assertTrue(grows(0));
	}

	@Test
	void brodcastWatchTellsEveryone() throws Exception
	{
		start(null);
		alice.chat("/BrodcastWatch 3");
		// bob is no operator but still hears the broadcast.
		assertTrue(told(bob, "The watch 3 has been running for 0.0 seconds!"));
	}

	@Test
	void globalCountDownTellsEveryoneThenStarts() throws Exception
	{
		start(null);
		alice.chat("/GCountDownStart 0 1");
		assertTrue(told(bob, "Countdown complete!"));
		// The count goes out as a bare number, to bob too, though only alice asked.
		assertTrue(bob.messages.contains("1"));
		assertTrue(told(alice, "Watch started"));
		assertTrue(grows(0));
	}

	@Test
	void privateCountDownTellsTheAskerAloneThenStarts() throws Exception
	{
		start(null);
		alice.chat("/PCountDownStart 0 2");
		// bob's command while it runs changes nothing of who is told the count
		bob.chat("/WatchTime 0");
		assertTrue(told(alice, "Countdown complete!"));
		assertTrue(alice.messages.contains("1"));
		assertTrue(told(alice, "Watch started"));
		assertTrue(grows(0));
		// bob got no count and no reply to his own /WatchTime either.
		assertTrue(bob.messages.isEmpty());
	}

	@Test
	void pauseWatchStopsItForTheSeconds() throws Exception
	{
		start(null);
		alice.chat("/StartWatch 0");
		alice.chat("/PauseWatch 0 1");
		assertTrue(told(alice, "Watch paused"));
		// Checked inside the 1-second pause; the unfreeze notice is awaited before growth is
		// checked again.
		assertFalse(grows(0));
		assertTrue(told(alice, "Watch unfrozen"));
		assertTrue(grows(0));
	}

	@Test
	void countDownTellsEveryone() throws Exception
	{
		start(null);
		alice.chat("/CountDown 2");
		assertTrue(told(bob, "Countdown complete!"));
		// One line per second from the length down to 1, with no space before "seconds".
		assertEquals("[Countdown started for 2 seconds!, Countdown at: 2seconds, Countdown at: 1seconds, Countdown complete!]",
				bob.messages.toString());

		// two countdowns at once each keep their own count
		bob.messages.clear();
		alice.chat("/CountDown 2");
		alice.chat("/CountDown 1");
		for (int i = 0; i < 100 && Collections.frequency(bob.messages, "Countdown complete!") < 2; i++)
		{
			Thread.sleep(50);
		}
		// The 2-second count says 2 then 1 and the 1-second count says 1, so two lines of 1 show
		// the counts are kept apart.
		assertEquals(2, Collections.frequency(bob.messages, "Countdown at: 1seconds"));
		assertEquals(1, Collections.frequency(bob.messages, "Countdown at: 2seconds"));
	}

	@Test
	void commandsRunFromTheConsole() throws Exception
	{
		start(null);
		final List<String> told = new CopyOnWriteArrayList<String>();
		CommandSender console = new CommandSender()
		{
			public String getName()
			{
				return "CONSOLE";
			}

			public boolean hasPermission(String permission)
			{
				return true;
			}

			public void sendMessage(String message)
			{
				told.add(message);
			}
		};
		// No leading slash here, unlike Player.chat; this sender passes every permission check.
		server.dispatchCommand(console, "PCountDownStart 0 0");
		for (int i = 0; i < 100 && told.size() < 2; i++)
		{
			Thread.sleep(50);
		}
		// A length of 0 sends no count lines, and the private countdown reports to the console
		// sender.
		assertEquals("[Countdown complete!, \u00A7aWatch started]", told.toString());
		assertTrue(grows(0));
	}

	/** Clicks in the air with the item in alice's hand, and tells whether the event was cancelled. */
	boolean click(Material item, Action action)
	{
		alice.setItemInHand(new ItemStack(item));
		PlayerInteractEvent event = new PlayerInteractEvent(alice, action);
		server.getPluginManager().callEvent(event);
		// True means the plugin cancelled the click, keeping the item from its normal use.
		return event.isCancelled();
	}

	@Test
	void clockClicksStartAndStopWatchOne() throws Exception
	{
		start(null);
		// Right-click starts watch 1 and left-click stops it, in the air or on a block.
		assertTrue(click(Material.WATCH, Action.RIGHT_CLICK_AIR));
		assertTrue(told(alice, "Watch started"));
		assertTrue(grows(1));
		assertTrue(click(Material.WATCH, Action.LEFT_CLICK_BLOCK));
		assertTrue(told(alice, "Watch stopped"));
		assertFalse(grows(1));
	}

	@Test
	void paperClicksTellAndContinueWatchOne() throws Exception
	{
		start(null);
		alice.chat("/StartWatch 1");
		alice.chat("/StopWatch 1");
		alice.messages.clear();
		assertTrue(click(Material.PAPER, Action.RIGHT_CLICK_BLOCK));
		assertTrue(alice.messages.get(0).contains("The watch has been running for"));
		assertTrue(click(Material.PAPER, Action.LEFT_CLICK_AIR));
		assertTrue(told(alice, "Watch continued."));
		assertTrue(grows(1));
	}

	@Test
	void missingArgumentAndInvalidWatchNumbersAreRefused() throws Exception
	{
		start(null);
		alice.chat("/WatchTime");
		assertEquals("\u00A7cYou must specify what watch to run the command on!", alice.messages.get(0));
		// Refused in turn: not a number, below zero, and one past the last watch that the bundled
		// MaxWatches of 10 allows.
		for (String watch : new String[] { "one", "-1", "10" })
		{
			alice.messages.clear();
			alice.chat("/StartWatch " + watch);
			assertEquals("[\u00A7cInvalid watch number]", alice.messages.toString());
		}
	}

	@Test
	void negativeLengthsAreRefused() throws Exception
	{
		start(null);
		alice.chat("/CountDown -1");
		alice.chat("/GCountDownStart 0 -1");
		alice.chat("/PCountDownStart 0 -1");
		alice.chat("/StartWatch 0");
		alice.chat("/PauseWatch 0 -1");
		String negative = "\u00A7cThe countdown length cannot be negative, ";
		// One refusal per command, in the order sent, since each reply comes during its chat call.
		assertEquals("[" + negative + negative + negative + "\u00A7aWatch started, \u00A7cThe pause length cannot be negative]",
				alice.messages.toString());
		// The refused pause left watch 0 running.
		assertTrue(grows(0));
		assertTrue(bob.messages.isEmpty());
	}

	@Test
	void aPlayerWhoIsNotAnOperatorStartsNothing() throws Exception
	{
		start(null);
		bob.chat("/StartWatch 0");
		bob.chat("/CountDown 1");
		// Gives any countdown time to send its first line before the checks.
		Thread.sleep(100);
		assertTrue(bob.messages.isEmpty());
		assertTrue(alice.messages.isEmpty());
		assertEquals(0.0, time(0));
	}
}
