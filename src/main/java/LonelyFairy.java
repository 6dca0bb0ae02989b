/*
 * Runs the game as a MIDlet around one shared GameState. initialize() loads the sound and music
 * flags and the saved game from the record store, creates the MIDI players, builds every screen
 * and shows the splash screen. switchScreen() shows a screen by numeric id and stores that id in
 * screenId. commandAction() maps list rows to child ids (screenId times ten plus the row) and maps
 * Back or Ok to the parent (screenId divided by ten). playSound() releases the other four players
 * before starting the one it needs, and destroyApp() saves the state before handing off to
 * WRAPPER.verifyLicense.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class LonelyFairy extends MIDlet implements CommandListener {
	
	public Display display;
	public FairyCanvas gameCanvas;
	public TutorialCanvas levelScreen;
	private SplashScreen splashScreen;
	GameState gameState;

	private Player startMusic, endMusic, congratsMusic, pickMusic, blastMusic;
	/**
	 * Current screen id used by commandAction for navigation: 0 splash, 1 main menu, 12 info menu,
	 * 10 game, 11 story, 120 to 123 info pages.
	 */
	int screenId;
	/**
	 * Mirrors gameState.resumable when the menu is rebuilt; it decides whether the Resume row
	 * exists and so shifts every row index by one.
	 */
	private boolean hasSave;
	private ListCanvas menuList;

	public TextResource textResource;
	Command okCommand;
	private Command backCommand, exitCommand, selectCommand;
	public Command skipCommand;
	public MessageCanvas infoScreen;
	private boolean highScoreLoaded;
	public boolean showingHighScore;

	public final void initialize() {
		hasSave = false;
		okCommand = new Command("Ok", Command.OK, 2);
		backCommand = new Command("Back", Command.CANCEL, 1);
		exitCommand = new Command("Exit", Command.CANCEL, 2);
		selectCommand = new Command("Select", Command.OK, 1);
		skipCommand = new Command("Skip", Command.OK, 1);
		infoScreen = null;
		highScoreLoaded = false;
		showingHighScore = false;
		display = Display.getDisplay(this);
		gameState = new GameState();
		try {
			RecordStore recordstore = RecordStore.openRecordStore("LonelyFairy", true);
			// With fewer than three records the store is treated as new: defaults are set and
			// written through gameState.save(true) instead of being read.
			if(recordstore.getNumRecords() < 3){
				recordstore.closeRecordStore();
				gameState.stopped = true;
				gameState.resumable = gameState.soundOff = gameState.musicOff = false;
				gameState.highScore = 0;
				gameState.save(true);
			} else {
				// Only a first byte of 1 means sound is on; any other value turns it off. Record 2
				// follows the same rule for music.
				if(recordstore.getRecord(1)[0] == 1)
					gameState.soundOff = false;
				else
					gameState.soundOff = true;
				if(recordstore.getRecord(2)[0] == 1)
					gameState.musicOff = false;
				else
					gameState.musicOff = true;
				// record 3 holds the saved game state
				byte[] savedGame = recordstore.getRecord(3);
				// Fields are read strictly in sequence, so this order must match the byte layout
				// of record 3; one extra or missing read shifts every later field. If the data
				// runs short, the exception lands in the empty catch and the fields not yet read
				// keep the values they already had.
				DataInputStream datainputstream = null;
				try{
					datainputstream = new DataInputStream(new ByteArrayInputStream(savedGame));
					gameState.highScore = datainputstream.readInt();
					gameState.resumable = datainputstream.readBoolean();
					gameState.stopped = datainputstream.readBoolean();
					gameState.level = datainputstream.readInt();
					gameState.lives = datainputstream.readInt();
					gameState.energy = datainputstream.readInt();
					gameState.logoX = datainputstream.readInt();
					gameState.messageTicks = datainputstream.readInt();
					gameState.count = datainputstream.readInt();
					gameState.birdX = datainputstream.readInt();
					gameState.birdY = datainputstream.readInt();
					gameState.fairyAnimFrame = datainputstream.readInt();
					gameState.dragonEnergy = datainputstream.readInt();
					gameState.burstFrame = datainputstream.readInt();
					gameState.score = datainputstream.readInt();
					gameState.bird1X = datainputstream.readInt();
					gameState.bird1Y = datainputstream.readInt();
					gameState.starX = datainputstream.readInt();
					gameState.starY = datainputstream.readInt();
					gameState.fairyX = datainputstream.readInt();
					gameState.fairyY = datainputstream.readInt();
					gameState.riseSteps = datainputstream.readInt();
					// Exactly two ints fill smallBadalXs[0] and smallBadalXs[1].
					for(int i = 0; i < 2; i++)
						gameState.smallBadalXs[i] = datainputstream.readInt();
					gameState.backgroundX = datainputstream.readInt();
					gameState.cloudY = datainputstream.readInt();
					gameState.dragonX = datainputstream.readInt();
					gameState.dragonY = datainputstream.readInt();
					gameState.cloudX = datainputstream.readInt();
					gameState.dragoX = datainputstream.readInt();
					gameState.dragoY = datainputstream.readInt();
					gameState.lifeGainX = datainputstream.readInt();
					gameState.distance = datainputstream.readInt();
					gameState.fireX = datainputstream.readInt();
					gameState.fireY = datainputstream.readInt();
					gameState.lifeGainY = datainputstream.readInt();
					gameState.pending = datainputstream.readInt();
					gameState.blastActive = datainputstream.readBoolean();
					gameState.birdActive = datainputstream.readBoolean();
					gameState.bird1Active = datainputstream.readBoolean();
					gameState.flapOn = datainputstream.readBoolean();
					gameState.hurt = datainputstream.readBoolean();
					gameState.dragonDefeated = datainputstream.readBoolean();
					gameState.gameOver = datainputstream.readBoolean();
					gameState.tryAgain = datainputstream.readBoolean();
					gameState.starActive = datainputstream.readBoolean();
					gameState.lifeGained = datainputstream.readBoolean();
					gameState.lifeLost = datainputstream.readBoolean();
					gameState.gameWon = datainputstream.readBoolean();
					gameState.dying = datainputstream.readBoolean();
					gameState.fireHit = datainputstream.readBoolean();
					gameState.rising = datainputstream.readBoolean();
					gameState.cloudHit = datainputstream.readBoolean();
					gameState.starHit = datainputstream.readBoolean();
					gameState.levelComplete = datainputstream.readBoolean();
					gameState.lifeGainActive = datainputstream.readBoolean();
					gameState.cloudActive = datainputstream.readBoolean();
					gameState.dragoActive = datainputstream.readBoolean();
					gameState.fireActive = datainputstream.readBoolean();
					gameState.falling = datainputstream.readBoolean();
					gameState.shooting = datainputstream.readBoolean();
					gameState.dragonActive = datainputstream.readBoolean();
					gameState.quitting = datainputstream.readBoolean();
					gameState.exitRequested = datainputstream.readBoolean();
					gameState.themeLoaded = datainputstream.readBoolean();
				}catch(Exception e){

				}
				finally{
					// If the stream was never built, datainputstream is still null here and the
					// resulting exception is swallowed by this inner catch.
					try{
						datainputstream.close();
					}catch(Exception e){

					}
					datainputstream = null;
				}
				recordstore.closeRecordStore();
			}
		}catch(Exception exception){

		}
		// All players are created up front; playSound later recreates any player it has released.
		try{
		    startMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/start.mid")), "audio/midi");
		    endMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/end.mid")), "audio/midi");
		    congratsMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/congrats.mid")), "audio/midi");
		    pickMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/pick.mid")), "audio/midi");
		    blastMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/blast.mid")), "audio/midi");
		} catch (Exception exception) {
		}
		// The splash screen is shown before the other screens exist. Only case 0 of switchScreen
		// is safe at this point, because the menu and info cases need menuList and infoScreen,
		// which are built below.
		splashScreen = new SplashScreen(this);
		switchScreen(0);
		levelScreen = new TutorialCanvas(this);
		gameCanvas = new FairyCanvas(this, gameState);
		menuList = new ListCanvas("Menu");
		menuList.setCommandListener(this);
		textResource = new TextResource("/Game.txt");
		infoScreen = new MessageCanvas(this, "High score");
		infoScreen.setCommandListener(this);
	}

	/**
	 * Recomputes hasSave from resumable so the rebuilt main menu shows or hides Resume.
	 */
	public final void returnToMenu() {
		if(gameState.resumable)
			hasSave = true;
		else
			hasSave = false;
		switchScreen(1);
	}

	/**
	 * Rebuilds the shared list for id 1 (main menu) or 12 (info menu), or toggles sound for id 13
	 * and then rebuilds the main menu. The main menu rows are [Resume], New Game, Info, Sound;
	 * commandAction depends on this order.
	 */
	private void buildMenu(int i) {
		switch(i){
		case 1:
			// The row count is read once, so the loop bound stays fixed while row 0 is deleted
			// again and again until the list is empty.
			for(int count = menuList.count, j = 0; j < count; j++)
				menuList.delete(0);
			menuList.setTitle("Lonely Fairy");
			try{
				if(hasSave){
					menuList.append("Resume");
				}
				menuList.append("New Game");
				menuList.append("Info");
				if(!gameState.soundOff){
					menuList.append("Sound-On");
				}else{
					menuList.append("Sound-Off");
				}
				
			}  catch (Exception exception1) {
			}
			menuList.addCommand(exitCommand);
			menuList.removeCommand(backCommand);
			break;
		case 12:			
			for(int count = menuList.count, j = 0; j < count; j++)
				menuList.delete(0);
			menuList.setTitle("Info");
			menuList.removeCommand(exitCommand);
			try{
				menuList.append("High Score");
				menuList.append("Scoring");
				menuList.append("About Us");
				menuList.append("Disclaimer");
			} catch(Exception e){

			}
			menuList.addCommand(backCommand);
			menuList.removeCommand(exitCommand);
			break;
		case 13:
			if(!gameState.soundOff)
				gameState.soundOff = true;
			else
				gameState.soundOff = false;
			// Puts the cursor back on the Sound row: index 3 when Resume is listed, 2 when it is
			// not.
			if(gameState.resumable)
				menuList.selected = 3;
			else
				menuList.selected = 2;
			buildMenu(1);
			break;
		default:
			break;
		}
		// Runs for every id, including the default case, because commandAction removes
		// selectCommand each time a row is chosen.
		menuList.addCommand(selectCommand);
		return;
	}

	public final void switchScreen(int i) {
		switch(i){
		case 0:
			display.setCurrent(splashScreen);
			screenId = 0;
			break;
		case 1:
		case 12:
		case 13:
			buildMenu(i);
			// The list is shown only when it is not current: shown again, the emulator hides it
			// right after, and a hidden list takes no keys.
			if(i == 1){
				if(display.getCurrent() != menuList)
					display.setCurrent(menuList);
				menuList.selected = 0;
			} else
			if(i == 13 || i / 100 != 0){
				if(display.getCurrent() != menuList)
					display.setCurrent(menuList);
				if(hasSave)
					menuList.selected = 3;
				else
					menuList.selected = 2;
				System.out.println("here222222");
			} else{
				if(display.getCurrent() != menuList)
					display.setCurrent(menuList);
				menuList.selected = 0;
				System.out.println("here11111");
			}
			screenId = i;
			// Id 13 is recorded as 1, so the next selection is mapped as a main-menu choice.
			if(screenId == 13)
				screenId = 1;
			break;
		// Starts or resumes play: the game is marked running, the theme image is loaded lazily
		// when themeLoaded is set, and otherwise all images are reloaded.
		case 10:
			flashLights();
			gameCanvas.gs.stopped = false;
			gameCanvas.flapReleased = true;
			gameCanvas.gs.flapOn = true;
			if(gameCanvas.gs.themeLoaded)
				try{
					if(gameCanvas.themeImage == null)
						gameCanvas.themeImage = Image.createImage("/theme.jpg");
				} catch(Exception e){ }
			else{
				gameCanvas.unloadImages();
				gameCanvas.loadImages();
			}
			// Level 1 scrolls at 7 and levels 2 and 3 at 10; any other level keeps the current
			// scrollSpeed.
			switch(gameCanvas.gs.level){
			case 1:
				gameCanvas.scrollSpeed = 7;
				break;
			case 2:
			case 3:
				gameCanvas.scrollSpeed = 10;
				break;
			default:
				break;

			}
			// The game thread is created only when none exists, so resuming reuses the running
			// thread instead of starting a second one.
			if(gameCanvas.gameThread == null){
				gameCanvas.gameThread = new Thread(gameCanvas);
				gameCanvas.gameThread.start();
			}
			display.setCurrent(gameCanvas);
			screenId = 10;
			break;
		// Ids 11 and 110 both show the story and both record screenId 11, so Back from either
		// returns to the main menu (11 / 10 = 1). openNext makes Skip continue to the tutorial
		// screen.
		case 11:
			flashLights();
			infoScreen.setTitle("Story");
			infoScreen.addCommand(skipCommand);
			infoScreen.openNext = true;
			infoScreen.wrapText(textResource.getText("Story"));
			display.setCurrent(infoScreen);
			screenId = 11;
			break;
		case 110:
			flashLights();
			infoScreen.setTitle("Story");
			infoScreen.addCommand(skipCommand);
			infoScreen.openNext = true;
			infoScreen.wrapText(textResource.getText("Story"));
			display.setCurrent(infoScreen);
			screenId = 11;
			break;
		case 120:
			showingHighScore = true;
			infoScreen.setTitle("High Score");
			// A high score of zero or less is shown as 0.
			if(gameState.highScore <= 0)
				infoScreen.wrapText(String.valueOf(0));
			else
				infoScreen.wrapText(String.valueOf(gameState.highScore));
			infoScreen.addCommand(okCommand);
			display.setCurrent(infoScreen);
			screenId = 120;
			break;
		case 121:
			infoScreen.setTitle("Scoring");
			// The info screen is shared, so the Skip command left over from the story is removed
			// here.
			infoScreen.removeCommand(skipCommand);
			infoScreen.wrapText(textResource.getText("Scoring"));
			infoScreen.addCommand(okCommand);
			display.setCurrent(infoScreen);
			screenId = 121;
			break;
		case 122:
			infoScreen.setTitle("About Us");
			infoScreen.wrapText(textResource.getText("About Us"));
			infoScreen.addCommand(okCommand);
			display.setCurrent(infoScreen);
			screenId = 122;
			break;
		case 123:
			infoScreen.setTitle("Disclaimer");
			infoScreen.wrapText(textResource.getText("Disclaimer"));
			infoScreen.addCommand(okCommand);
			display.setCurrent(infoScreen);
			screenId = 123;
			break;	
		default:
			break;
		}
	}
	protected void startApp() {
		
	}

	protected void pauseApp() {
		// Pauses the canvas only while a game is running.
		if(!gameState.stopped)
		gameCanvas.pauseGame();		
	}

	protected void destroyApp(boolean unconditional) {
		// When exitRequested or quitting is set, resumable is cleared so the next launch offers no
		// Resume, and both flags and pending are reset before saving.
		gameState.stopped = true;
		if(gameState.exitRequested || gameState.quitting){
			gameState.resumable = false;
			gameState.exitRequested = false;
			gameState.quitting = false;
			gameState.pending = 0;
		}
		try{
			Thread.sleep(50L);
		}catch(Exception e){ }
		// The state is saved before verifyLicense runs, because for a plain LonelyFairy instance
		// that call destroys the MIDlet.
		gameState.save(true);
		
		WRAPPER.verifyLicense(this);
		
		
	}

	/**
	 * Handles every command from the menu list and the info screen. Any exception is swallowed so
	 * a key press never escapes this handler.
	 */
	public void commandAction(Command command, Displayable displayable) {
		try{
			if(command == selectCommand){
				// Select and Back are removed here because buildMenu adds Select again on every
				// rebuild.
				menuList.removeCommand(selectCommand);
				menuList.removeCommand(backCommand);
			} else	if(command == okCommand)
				 infoScreen.removeCommand(okCommand);
			// Skip on the story sets level 1, limits the tutorial to four steps and shows it. When
			// returnToMap is set instead, Skip quits the current game.
			if(command == skipCommand)
				if(infoScreen.openNext){
					gameState.level = 1;
					levelScreen.maxStep = 4;
					infoScreen.openNext = false;
					display.setCurrent(levelScreen);
				} else
					if(infoScreen.returnToMap){
						infoScreen.returnToMap = false;
						gameCanvas.quitGame();
					}
			if(command == List.SELECT_COMMAND || command == selectCommand){
				// From the main menu, the row index is shifted by one when Resume is absent so ids
				// stay fixed. Example without a save: row 0 (New Game) gives k=1 and id 11, row 1
				// (Info) gives id 12, and row 2 (Sound) gives k=3, saves and goes to id 13. With a
				// save, row 0 (Resume) gives id 10.
				if(screenId / 10 == 0){
					int k = menuList.selected;
					if(!hasSave)
						k++;
					// sound toggle entry
					if(k == 3)
						gameState.save(false);
					switchScreen(screenId * 10 + k);
				} else{
					// From the info menu (screenId 12) row r opens page 120 + r, from High Score
					// (120) to Disclaimer (123).
					switchScreen(screenId * 10 + menuList.selected);
				}
				return;
			}
			if(command == backCommand || command == okCommand){
				// Goes up one level: 120 becomes 12, and 12 or 11 becomes 1.
				switchScreen(screenId / 10);
				return;
			}
			if(command == exitCommand)
				destroyApp(true);
			return;
		}catch(Exception exception){
			return;
		}
	}

	/**
	 * Turns on Nokia DeviceControl light 0 at level 90 of 100. Exceptions are ignored so a failed
	 * call does not stop the screen change.
	 */
	public static void flashLights() {
		try{
			DeviceControl.setLights(0, 90);
			return;
		}catch(Exception e){
			return;
		}
	}

	/**
	 * Id 0 plays the start music, 1 end, 2 congrats, 3 pick and 4 blast. Each case deallocates and
	 * nulls the other four players, recreates its own player from its MIDI resource if it was
	 * released, and starts it only when it is not already playing. Nothing happens while soundOff
	 * is set. For example, id 3 after an id 0 call finds pickMusic null, recreates it from
	 * /sound/pick.mid and starts it.
	 */
	public final void playSound(int id) 
    {
		if(!gameState.soundOff)
		try
		{
			switch(id){
			case 0:
				System.out.println("here");
				if(endMusic != null)
				{
					endMusic.deallocate();
					endMusic = null;
				}				

				if(congratsMusic != null)
				{
					congratsMusic.deallocate();
					congratsMusic = null;
				}

				if(pickMusic != null)
				{
					pickMusic.deallocate();
					pickMusic = null;
				}

				if(blastMusic != null)
				{
					blastMusic.deallocate();
					blastMusic = null;
				}
				if(startMusic == null)
		    		startMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/start.mid")), "audio/midi");
				// The player is started only if it is not already playing.
				if(startMusic.getState() != Player.STARTED){
					startMusic.start();
					return;
				}
				break;
			case 1:
				if(startMusic != null)
				{
					startMusic.deallocate();
					startMusic = null;
				}

				if(congratsMusic != null)
				{
					congratsMusic.deallocate();
					congratsMusic = null;
				}

				if(pickMusic != null)
				{
					pickMusic.deallocate();
					pickMusic = null;
				}

				if(blastMusic != null)
				{
					blastMusic.deallocate();
					blastMusic = null;
				}
				if(endMusic == null)
		    		endMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/end.mid")), "audio/midi");
				if(endMusic.getState() != Player.STARTED){
					endMusic.start();
					return;
				}
				break;
			case 2:
				if(endMusic != null)
				{
					endMusic.deallocate();
					endMusic = null;
				}

				if(startMusic != null)
				{
					startMusic.deallocate();
					startMusic = null;
				}

				if(pickMusic != null)
				{
					pickMusic.deallocate();
					pickMusic = null;
				}

				if(blastMusic != null)
				{
					blastMusic.deallocate();
					blastMusic = null;
				}
				if(congratsMusic == null)
		    		congratsMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/congrats.mid")), "audio/midi");
				if(congratsMusic.getState() != Player.STARTED){
					congratsMusic.start();
					return;
				}
				break;
				
			case 3:
				if(endMusic != null)
				{
					endMusic.deallocate();
					endMusic = null;
				}

				if(congratsMusic != null)
				{
					congratsMusic.deallocate();
					congratsMusic = null;
				}

				if(startMusic != null)
				{
					startMusic.deallocate();
					startMusic = null;
				}

				if(blastMusic != null)
				{
					blastMusic.deallocate();
					blastMusic = null;
				}
				if(pickMusic == null){
		    		pickMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/pick.mid")), "audio/midi");
		    		System.out.println("in condition  ");
				}
				if(pickMusic.getState() != Player.STARTED){
					pickMusic.start();
					return;
				}
				break;
				
			case 4:
				if(endMusic != null)
				{
					endMusic.deallocate();
					endMusic = null;
				}

				if(congratsMusic != null)
				{
					congratsMusic.deallocate();
					congratsMusic = null;
				}

				if(pickMusic != null)
				{
					pickMusic.deallocate();
					pickMusic = null;
				}

				if(startMusic != null)
				{
					startMusic.deallocate();
					startMusic = null;
				}
				if(blastMusic == null){
		    		blastMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/blast.mid")), "audio/midi");
				}
				if(blastMusic.getState() != Player.STARTED){
					blastMusic.start();
				}
				break;
			}
	    }
		catch(Throwable t)
		{
			// Any Throwable from the media API is caught, so a sound failure never reaches the
			// game loop.
			System.out.println("Exception in playSound");
		}
    }


}
