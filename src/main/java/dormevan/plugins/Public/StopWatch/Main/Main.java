/*
 * Runs numbered stopwatches and countdowns on a Bukkit server, driven by chat commands and by
 * clicks with a watch or paper item. onEnable sizes three parallel arrays from the MaxWatches
 * config value. onCommand checks the first argument as an index into those arrays and sets or
 * clears that watch's running flag, while one java.util.Timer per watch adds 0.01 to its time
 * every 10 ms whenever the flag is set. Countdowns run on their own timers, and the two start
 * variants finish by sending StartWatch back through onCommand on the main thread.
 * onPlayerInteract turns item clicks into those same commands for watch 1, so it relies on
 * onEnable having allocated the arrays first.
 */
package dormevan.plugins.Public.StopWatch.Main;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener
{
	// main variables
	double[] WatchTime = null;
	/**
	 * Runs parallel to WatchTime and WatchTimers: index i says whether watch i's timer task adds
	 * to its time, and all three arrays share the MaxWatches length set in onEnable.
	 */
	boolean[] WatchRunning = null;
	/**
	 * Holds at most one timer per watch, created on the first StartWatch and kept across stops, so
	 * later starts reuse it; onDisable cancels the ones that exist.
	 */
	Timer[] WatchTimers = null;
	Logger log = Bukkit.getLogger();
	String[] gConfig = null;
	FileConfiguration bConfig = null;
	/**
	 * Holds the arguments of the command currently being handled; onCommand sets it on entry and
	 * reads it only within that call.
	 */
	String[] argz;
	
	@Override
	/** Main starting method.
	 * Called when the plugin is enabled.
	 */
	public void onEnable()
	{
		// log that the plugin has been enabled
		log.info("--- StopWatch is being enabled ---");
		
		// dump some info in the log on start up
		log.info("-- Info");
		log.info("- Made by examplecoder");
		log.info("- Plugin type: public");
		log.info("- Date started: 7/7/13");
		log.info("- Requirements: Bukkit 1.6.1");
		log.info("- Built with Bukkit 1.6.1 R0.1 20130703.062218-3");
		
		//dump initialization log info
		log.info("-- Enable Log");
		// log that the plugin is enabled (FINE level)
		log.fine("- If you see this onEnable() ran");
		logTo("Init starting");
		// log that the inits are starting (FINE level)
		log.fine("- Init process started:");
		{
			
			// load the global config file
			
			saveDefaultConfig();
			// With copyDefaults on, keys missing from the server's config, such as MaxWatches,
			// fall back to the defaults bundled with the plugin.
			getConfig().options().copyDefaults(true);
			// dump to local buffer
			bConfig = getConfig();

			// set the beginning values of the watches
			WatchTime = new double[getConfig().getInt("MaxWatches")];
			// Valid watch numbers run from 0 to MaxWatches-1: with MaxWatches 5, "/StartWatch 5"
			// is rejected by watchIndex. The click handler's watch 1 needs MaxWatches of at least
			// 2.
			WatchRunning = new boolean[getConfig().getInt("MaxWatches")];
			WatchTimers = new Timer[getConfig().getInt("MaxWatches")];
			log.fine("Registering class as event handler");
			// register the class I am in as an event handler
			getServer().getPluginManager().registerEvents(this, this);
			
		}
		// log that the inits are ending (FINE level)
		logTo("Init ended");
		log.fine("- Init process ended");
	}

	/** Main shutdown method.
	 * Called when the plugin is closing down
	 */
	@Override
	public void onDisable()
	{
		// log that the plugin is being disabled
		log.info("--- StopWatch is being disabled ---");
		// Dump some info
		log.info("-- Disable Log");
		log.info("- If you see this onDisable() ran");
		logTo("Disable started");
		log.info("- Disable process started");		
		// cancel the watches' timers, so that their threads end with the plugin
		for (Timer t : WatchTimers) {
			// A slot stays null until its watch is first started, so only timers that were created
			// get cancelled.
			if (t != null) {
				t.cancel();
			}
		}
		logTo("Disable ended");
		log.info("- Disable process ended");
	}
	
	// handle command receiving
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		argz = args;
		
		// Every command needs at least one argument, including CountDown, whose argument is a
		// length rather than a watch number; with none, the sender gets the error and false is
		// returned, which Bukkit answers with the command's usage text.
		if (argz.length >= 1) {
			
			// Computed once, before the command name is looked at; -1 means the argument is not a
			// number or is out of range. Each watch command checks this separately, and CountDown
			// and the countdown starts ignore it.
			final int watch = watchIndex(argz[0]);
			
			//start watch
			if (sender.hasPermission("StopWatch.Watch.Start")){
				// Each block tests the permission before the name, so a sender who lacks one
				// permission falls through to the next block, and a matching command without its
				// permission ends at return false.
				if (cmd.getName().equalsIgnoreCase("StartWatch")){
					
					if (watch < 0) {
						sender.sendMessage(ChatColor.RED + "Invalid watch number");
						return true;
					}
					// Starting resets the time to 0 even if the watch is already running, so
					// StartWatch also works as a restart.
					WatchTime[watch] = 0;
					WatchRunning[watch] = true;
					// send that to the command user
					sender.sendMessage(ChatColor.GREEN + "Watch started"); 
					logTo(sender.getName() + " has started watch " + argz[0]);
					
					// adds 0.01 seconds every 10 ms while the watch is running
					if (WatchTimers[watch] == null) {
						Timer t = new Timer();
						WatchTimers[watch] = t;
						// The task runs with no delay and a 10 ms period, about 100 runs per
						// second, each adding 0.01, so one second adds about 1.0; repeated double
						// addition leaves rounding tails in the printed values.
						t.schedule(new TimerTask() {public void run() {
							if (WatchRunning[watch])
							{
								// This runs on the Timer's own thread, not on the server's main
								// thread, where the commands read the value.
								WatchTime[watch] = WatchTime[watch] + 0.01;
							}
						}},0, 10);
					}
					return true;
				}
			}
			// check watch
			if (sender.hasPermission("StopWatch.Watch.Check")){
				if (cmd.getName().equalsIgnoreCase("WatchTime")){
					if (watch < 0) {
						sender.sendMessage(ChatColor.RED + "Invalid watch number");
						return true;
					}
					sender.sendMessage(ChatColor.GREEN + "The watch has been running for " + ChatColor.RED + Double.toString(WatchTime[watch]) + ChatColor.GREEN + " seconds!");
					logTo(sender.getName() + " has checked watch " + argz[0] + " with the watch time being " + Double.toString( WatchTime[watch]));
					return true;
				}
				
			}
			//stop 
			if (sender.hasPermission("StopWatch.Watch.Stop")){
				if (cmd.getName().equalsIgnoreCase("StopWatch")){
					if (watch < 0) {
						sender.sendMessage(ChatColor.RED + "Invalid watch number");
						return true;
					}
					// The time is read and reported before the flag is cleared, so a tick falling
					// in between can add 0.01 after the reported value.
					sender.sendMessage(ChatColor.GREEN + "The watch has been running for " + ChatColor.RED + Double.toString(WatchTime[watch]) + ChatColor.GREEN + " seconds!");
					sender.sendMessage(ChatColor.RED + "Watch stopped");
					logTo(sender.getName() + " has stopped watch " + argz[0] + " with the watch time being " + Double.toString( WatchTime[watch]));
					// Stop only clears the flag and keeps both the time and the timer, so
					// ContinueWatch resumes from the same value.
					WatchRunning[watch] = false;
					return true;

				}
				
			}
			
			//continue
			if (sender.hasPermission("StopWatch.Watch.ContinueWatch")){
				if (cmd.getName().equalsIgnoreCase("ContinueWatch")){
					if (watch < 0) {
						sender.sendMessage(ChatColor.RED + "Invalid watch number");
						return true;
					}
					sender.sendMessage(ChatColor.BLUE + "Watch continued.");
					// Resumes without resetting, unlike StartWatch; on a watch never started no
					// timer exists, so the flag is set but nothing accumulates until StartWatch
					// creates one.
					WatchRunning[watch] = true;
					logTo(sender.getName() + " has continued watch " + argz[0] + " with the watch time being " + Double.toString( WatchTime[watch]));
					return true;
				}
			}
			
			
			// Brodcast
			if (sender.hasPermission("StopWatch.Brodcast.Watch")){
				if (cmd.getName().equalsIgnoreCase("BrodcastWatch")){
					
					if (watch < 0) {
						sender.sendMessage(ChatColor.RED + "Invalid watch number");
						return true;
					}
					// send the public the time
					Bukkit.broadcastMessage("The watch " + argz[0] + " has been running for " + Double.toString(WatchTime[watch]) + " seconds!");
					logTo(sender.getName() + " has globally brodcasted watch " + argz[0] + " with the watch time being " + Double.toString( WatchTime[watch]));
					return true;
				}
			}
			
			// commands that need two arguments
			if(argz.length >= 2) {
			
///////////////////////////////////////////////////////////////////////////////////////////////
//Global Count down Start : GCDS
///////////////////////////////////////////////////////////////////////////////////////////////
				
				if (sender.hasPermission("StopWatch.Brodcast.GCDS")){
					// Here argz[0] is the watch to start and argz[1] is the countdown length in
					// seconds.
					if (cmd.getName().equalsIgnoreCase("GCountDownStart")){
						
						// Integer.valueOf throws NumberFormatException on a non-numeric length,
						// and nothing here catches it.
						int count = Integer.valueOf(argz[1]);
						// A length of 0 is allowed: the task's first run goes straight to the
						// completion branch and starts the watch at once.
						if (count < 0) {
							sender.sendMessage(ChatColor.RED + "The countdown length cannot be negative");
							return true;
						}
						final String watchArg = argz[0];
						final CommandSender starter = sender;
						
						// The first run has no delay and later runs come every 1000 ms, so a count
						// of 3 announces 3, 2 and 1 at 0, 1 and 2 seconds and completes at 3
						// seconds.
						Timer t = new Timer();
					
						// The task keeps its own count, so countdowns that run at once do not
						// share one. It reads it once a second and decrements it until it reaches 0.
						t.schedule(new TimerTask() {int LoopTimes = count; public void run() {
						if(LoopTimes != 0) {
							// Every second below 11 is announced, along with the fixed milestones;
							// a count of 30 shows 25, then 10 down to 1.
							if(LoopTimes < 11)
								Bukkit.getServer().broadcastMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 25)
								Bukkit.getServer().broadcastMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 50)
								Bukkit.getServer().broadcastMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 75)
								Bukkit.getServer().broadcastMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 100)
								Bukkit.getServer().broadcastMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 250)
								Bukkit.getServer().broadcastMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 500)
								Bukkit.getServer().broadcastMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 750)
								Bukkit.getServer().broadcastMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 1000)
							Bukkit.getServer().broadcastMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 2500)
								Bukkit.getServer().broadcastMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 5000)
								Bukkit.getServer().broadcastMessage(String.valueOf(LoopTimes));
							LoopTimes = LoopTimes -1;
							}else{
							Bukkit.getServer().broadcastMessage("Countdown complete!");
							// Dispatching the start as the starter's own command, on the server's main
							// thread, sends it through the normal permission check and watch number
							// validation.
							Bukkit.getScheduler().runTask(Main.this, new Runnable() {public void run() {
								// The command runs with the starter's permissions, so a starter
								// without StopWatch.Watch.Start sees the countdown finish but no
								// watch start.
								Bukkit.dispatchCommand(starter, "StartWatch " + watchArg);
							}});
							// Cancelling from inside its own task lets the current run finish and
							// ends the timer's thread, so no further runs happen.
							t.cancel();
						}
						}},0, 1000);
						return true;
					}
				}
				
	/////////////////////////////////___________-1
				
				/**
				 * Private Count Down Start
				 */
				if (sender.hasPermission("StopWatch.Watch.PCDS")){
					// Works the same way as GCountDownStart, except that every count and the
					// completion message go only to the starter and not to the whole server.
					if (cmd.getName().equalsIgnoreCase("PCountDownStart")){
						
						int count = Integer.valueOf(argz[1]);
						if (count < 0) {
							sender.sendMessage(ChatColor.RED + "The countdown length cannot be negative");
							return true;
						}
						final String watchArg = argz[0];
						// Captured when the countdown is scheduled, so the count, the completion
						// message and the watch start go to the one who asked.
						final CommandSender starter = sender;
						
						Timer t = new Timer();
					
						t.schedule(new TimerTask() {int LoopTimes = count; public void run() {
						if(LoopTimes != 0) {
							if(LoopTimes < 11)
								starter.sendMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 25)
								starter.sendMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 50)
								starter.sendMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 75)
								starter.sendMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 100)
								starter.sendMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 250)
								starter.sendMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 500)
								starter.sendMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 750)
								starter.sendMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 1000)
							starter.sendMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 2500)
								starter.sendMessage(String.valueOf(LoopTimes));
							
							if(LoopTimes == 5000)
								starter.sendMessage(String.valueOf(LoopTimes));
							LoopTimes = LoopTimes -1;
							}else{
							starter.sendMessage("Countdown complete!");
							Bukkit.getScheduler().runTask(Main.this, new Runnable() {public void run() {
								Bukkit.dispatchCommand(starter, "StartWatch " + watchArg);
							}});
							t.cancel();
						}
						}},0, 1000);
						return true;
					}
				}
		
		/////////////////////////////////___________-2			
					
				//Pause the watch for the given number of seconds
				if (sender.hasPermission("StopWatch.Watch.Pause")){
					// argz[0] is the watch and argz[1] the pause length in seconds; both are
					// checked before the watch is touched.
					if (cmd.getName().equalsIgnoreCase("PauseWatch")){
						if (watch < 0) {
							sender.sendMessage(ChatColor.RED + "Invalid watch number");
							return true;
						}
						int seconds = Integer.valueOf(argz[1]);
						if (seconds < 0) {
							sender.sendMessage(ChatColor.RED + "The pause length cannot be negative");
							return true;
						}
						final CommandSender pauser = sender;
						final Timer t = new Timer();
						// The flag is cleared at once; a one-shot task on a separate timer sets it
						// again when the pause runs out.
						WatchRunning[watch] = false;
						sender.sendMessage(ChatColor.AQUA + "Watch paused");
						
						t.schedule(new TimerTask() {public void run() {
			
							// Sets the flag whatever happened during the pause, so a watch stopped
							// in the meantime runs again when this fires.
							WatchRunning[watch] = true;
							pauser.sendMessage(ChatColor.AQUA + "Watch unfrozen");
							t.cancel();
						}},1000L * seconds);
						return true;
					}
					
				}
				
			}
			

		/////////////////////////////////___________-3					
		// CD		Handling for only one value in args (arg[0])
		//Count Down begin!
			
			if (sender.hasPermission("StopWatch.Watch.CountDown")){
				// Sits outside the two-argument block, so one argument is enough; argz[0] is read
				// as the length, and the watch index is ignored.
				if (cmd.getName().equalsIgnoreCase("CountDown")){
					
					int count = Integer.valueOf(argz[0]);
					if (count < 0) {
						sender.sendMessage(ChatColor.RED + "The countdown length cannot be negative");
						return true;
					}
					
					Timer t = new Timer();
				
					Bukkit.getServer().broadcastMessage("Countdown started for " + args[0] + " seconds!");
					t.schedule(new TimerTask() {int LoopTimes = count; public void run() {
					if(LoopTimes != 0) {
						if(LoopTimes < 11)
							Bukkit.getServer().broadcastMessage("Countdown at: " + String.valueOf(LoopTimes) + "seconds");
						
						if(LoopTimes == 25)
							Bukkit.getServer().broadcastMessage("Countdown at: " +String.valueOf(LoopTimes) + "seconds");
						
						if(LoopTimes == 50)
							Bukkit.getServer().broadcastMessage("Countdown at: " +String.valueOf(LoopTimes) + "seconds");
						
						if(LoopTimes == 75)
							Bukkit.getServer().broadcastMessage("Countdown at: " +String.valueOf(LoopTimes) + "seconds");
						
						if(LoopTimes == 100)
							Bukkit.getServer().broadcastMessage("Countdown at: " +String.valueOf(LoopTimes) + "seconds");
						
						if(LoopTimes == 250)
							Bukkit.getServer().broadcastMessage("Countdown at: " +String.valueOf(LoopTimes) + "seconds");
						
						if(LoopTimes == 500)
							Bukkit.getServer().broadcastMessage("Countdown at: " +String.valueOf(LoopTimes) + "seconds");
						
						if(LoopTimes == 750)
							Bukkit.getServer().broadcastMessage("Countdown at: " +String.valueOf(LoopTimes) + "seconds");
						
						if(LoopTimes == 1000)
						Bukkit.getServer().broadcastMessage("Countdown at: " + String.valueOf(LoopTimes) + "seconds");
						
						if(LoopTimes == 2500)
							Bukkit.getServer().broadcastMessage("Countdown at: " +String.valueOf(LoopTimes) + "seconds");
						
						if(LoopTimes == 5000)
							Bukkit.getServer().broadcastMessage("Countdown at: " + String.valueOf(LoopTimes));
						LoopTimes = LoopTimes -1;
						}else{
						Bukkit.getServer().broadcastMessage("Countdown complete!");
						// Only ends the announcements; unlike the two start variants, no watch is
						// started when it completes.
						t.cancel();
					}
					}},0, 1000);
					return true;
				}
				
			}
		}
		else{
			sender.sendMessage(ChatColor.RED + "You must specify what watch to run the command on!");
		}

		// Reached when no block matched, for example a two-argument command given one argument or
		// a known command without its permission.
		return false;
		
	}
	/**
	 * Returns the argument only if it parses and lies within the arrays; with 5 watches, "3" gives
	 * 3, while "5", "-1" and "abc" all give -1.
	 */
	private int watchIndex(String arg)
	{
		try {
			int index = Integer.parseInt(arg);
			if (index >= 0 && index < WatchTime.length) {
				return index;
			}
		}
		catch (NumberFormatException e) {
		}
		return -1;
	}
	public void writeTo(String path, String msg)
	{
		// The path is resolved against the parent of the process's working directory, under a
		// StopWatch folder.
		File file = new File("../StopWatch/" + path);

		// format
		Charset charset = Charset.forName("US-ASCII");

		// catch exceptions
		try {
		    // create the file if it is missing
		    if (!file.exists()) {
		        // createNewFile does not create the folder, so a missing StopWatch directory ends
		        // in the IOException branch below.
		        file.createNewFile();
		    }
		    // Appends the message with no line separator added, encoded as US-ASCII.
		    Files.append(msg, file, charset);
		    
		}
		// catch IO errors
		catch (IOException x) {
			// log that the writingTo failed (SEVERE level)
			log.severe("OH NOES A WRITING TO A FILE FAILED D:");
		}
		
		
	}
	// logging to a file is currently disabled
	public void logTo(String msg){
	}
	public String getTime(){
		return new String(System.getenv().get(getTime()));
		
	}
	/**
	 * Maps clicks while holding a watch or paper item to the watch-1 commands, so a player can
	 * control the stopwatch without typing.
	 */
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent PIE){
		// watch item: right click starts watch 1, left click stops it
		if(PIE.getPlayer().getItemInHand().getType() == Material.WATCH){
			if(PIE.getAction() == Action.RIGHT_CLICK_AIR || 
					PIE.getAction() == Action.RIGHT_CLICK_BLOCK ){
				// Chatting a slash-prefixed line runs it as the player's own command, so it
				// reaches onCommand with args ["1"] and still goes through the permission checks.
				PIE.getPlayer().chat("/StartWatch 1");
				PIE.getPlayer().sendMessage("Linked command run");
				// Cancelling the event stops the click's normal effect, such as using a block,
				// while the item is used as a control.
				PIE.setCancelled(true);
			}if(PIE.getAction() == Action.LEFT_CLICK_AIR || 
					PIE.getAction() == Action.LEFT_CLICK_BLOCK){
				PIE.getPlayer().chat("/StopWatch 1");
				PIE.getPlayer().sendMessage("Linked command run");
				PIE.setCancelled(true);
			}
		}
		// paper item: right click checks watch 1, left click continues it
		if(PIE.getPlayer().getItemInHand().getType() == Material.PAPER){
			if(PIE.getAction() == Action.RIGHT_CLICK_AIR || 
					PIE.getAction() == Action.RIGHT_CLICK_BLOCK ){
				PIE.getPlayer().chat("/WatchTime 1");
				PIE.getPlayer().sendMessage("Linked command run");
				PIE.setCancelled(true);
			}if(PIE.getAction() == Action.LEFT_CLICK_AIR || 
					PIE.getAction() == Action.LEFT_CLICK_BLOCK){
				PIE.getPlayer().chat("/ContinueWatch 1");
				PIE.getPlayer().sendMessage("Linked command run");
				PIE.setCancelled(true);
			}
		}
	}	
}
