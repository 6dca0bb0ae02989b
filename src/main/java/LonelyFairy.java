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
	int screenId;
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
		okCommand = new Command("Ok", 4, 2);
		backCommand = new Command("Back", 3, 1);
		exitCommand = new Command("Exit", 3, 2);
		selectCommand = new Command("Select", 4, 1);
		skipCommand = new Command("Skip", 4, 1);
		infoScreen = null;
		highScoreLoaded = false;
		showingHighScore = false;
		display = Display.getDisplay(this);
		gameState = new GameState();
		try {
			RecordStore recordstore;
			int _snumRecords;
			// The record store is created if missing. Fewer than three records counts as a first
			// run, so defaults are set and saved instead of read.
			if((_snumRecords = (recordstore = RecordStore.openRecordStore("LonelyFairy", true)).getNumRecords()) < 3){
				recordstore.closeRecordStore();
				GameState gamestate;
				(gamestate = gameState).stopped = true;
				gamestate.resumable = gamestate.soundOff = gamestate.musicOff = false;
				gamestate.highScore = 0;
				gamestate.save(true);
			} else {
				int _snumber;
				// Only a first byte of exactly 1 means sound on. Any other value, including 0,
				// leaves sound off.
				if((_snumber = recordstore.getRecord(1)[0]) == 1)
					gameState.soundOff = false;
				else
					gameState.soundOff = true;
				if((_snumber = recordstore.getRecord(2)[0]) == 1)
					gameState.musicOff = false;
				else
					gameState.musicOff = true;
				// record 3 holds the saved game state
				byte _spersistentdata[] = recordstore.getRecord(3);
				GameState gamestate;
				DataInputStream datainputstream = null;
				// The read order is the on-disk layout and must match what GameState.save writes
				// field for field. If a read fails partway, the exception is swallowed and every
				// later field keeps its current value.
				try{
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(_spersistentdata);
					datainputstream = new DataInputStream(bytearrayinputstream);
					(gamestate = gameState).highScore = datainputstream.readInt();
					gamestate.resumable = datainputstream.readBoolean();
					gamestate.stopped = datainputstream.readBoolean();
					gamestate.level = datainputstream.readInt();
					gamestate.lives = datainputstream.readInt();
					gamestate.energy = datainputstream.readInt();
					gamestate.logoX = datainputstream.readInt();
					gamestate.messageTicks = datainputstream.readInt();
					gamestate.count = datainputstream.readInt();
					gamestate.birdX = datainputstream.readInt();
					gamestate.birdY = datainputstream.readInt();
					gamestate.fairyAnimFrame = datainputstream.readInt();
					gamestate.dragonEnergy = datainputstream.readInt();
					gamestate.burstFrame = datainputstream.readInt();
					gamestate.score = datainputstream.readInt();
					gamestate.bird1X = datainputstream.readInt();
					gamestate.bird1Y = datainputstream.readInt();
					gamestate.starX = datainputstream.readInt();
					gamestate.starY = datainputstream.readInt();
					gamestate.fairyX = datainputstream.readInt();
					gamestate.fairyY = datainputstream.readInt();
					gamestate.riseSteps = datainputstream.readInt();
					for(int _si = 0; _si < 2; _si++)
						gamestate.smallBadalXs[_si] = datainputstream.readInt();
					gamestate.backgroundX = datainputstream.readInt();
					gamestate.cloudY = datainputstream.readInt();
					gamestate.dragonX = datainputstream.readInt();
					gamestate.dragonY = datainputstream.readInt();
					gamestate.cloudX = datainputstream.readInt();
					gamestate.dragoX = datainputstream.readInt();
					gamestate.dragoY = datainputstream.readInt();
					gamestate.lifeGainX = datainputstream.readInt();
					gamestate.distance = datainputstream.readInt();
					gamestate.fireX = datainputstream.readInt();
					gamestate.fireY = datainputstream.readInt();
					gamestate.lifeGainY = datainputstream.readInt();
					gamestate.pending = datainputstream.readInt();
					gamestate.blastActive = datainputstream.readBoolean();
					gamestate.birdActive = datainputstream.readBoolean();
					gamestate.bird1Active = datainputstream.readBoolean();
					gamestate.flapOn = datainputstream.readBoolean();
					gamestate.hurt = datainputstream.readBoolean();
					gamestate.dragonDefeated = datainputstream.readBoolean();
					gamestate.gameOver = datainputstream.readBoolean();
					gamestate.tryAgain = datainputstream.readBoolean();
					gamestate.starActive = datainputstream.readBoolean();
					gamestate.lifeGained = datainputstream.readBoolean();
					gamestate.lifeLost = datainputstream.readBoolean();
					gamestate.gameWon = datainputstream.readBoolean();
					gamestate.dying = datainputstream.readBoolean();
					gamestate.fireHit = datainputstream.readBoolean();
					gamestate.rising = datainputstream.readBoolean();
					gamestate.cloudHit = datainputstream.readBoolean();
					gamestate.starHit = datainputstream.readBoolean();
					gamestate.levelComplete = datainputstream.readBoolean();
					gamestate.lifeGainActive = datainputstream.readBoolean();
					gamestate.cloudActive = datainputstream.readBoolean();
					gamestate.dragoActive = datainputstream.readBoolean();
					gamestate.fireActive = datainputstream.readBoolean();
					gamestate.falling = datainputstream.readBoolean();
					gamestate.shooting = datainputstream.readBoolean();
					gamestate.dragonActive = datainputstream.readBoolean();
					gamestate.quitting = datainputstream.readBoolean();
					gamestate.exitRequested = datainputstream.readBoolean();
					gamestate.themeLoaded = datainputstream.readBoolean();
				}catch(Exception _sE2){

				}
				finally{
					// If the stream was never built, close is called on null and that exception is
					// swallowed here too.
					try{
						datainputstream.close();
					}catch(Exception _se){

					}
					datainputstream = null;
				}
				recordstore.closeRecordStore();
			}
		}catch(Exception exception){

		}
		// If one player fails to build, the ones after it stay null. playSound recreates a null
		// player before starting it.
		try{
		    startMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/start.mid")), "audio/midi");
		    endMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/end.mid")), "audio/midi");
		    congratsMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/congrats.mid")), "audio/midi");
		    pickMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/pick.mid")), "audio/midi");
		    blastMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/blast.mid")), "audio/midi");
		} catch (Exception exception) {
		}
		splashScreen = new SplashScreen(this);
		// The splash is shown before the other screens are built, so it is visible while they
		// load.
		switchScreen(0);
		levelScreen = new TutorialCanvas(this);
		gameCanvas = new FairyCanvas(this, gameState);
		menuList = new ListCanvas("Menu");
		menuList.setCommandListener(this);
		textResource = new TextResource("/Game.txt");
		infoScreen = new MessageCanvas(this, "High score");
		infoScreen.setCommandListener(this);
	}

	public final void returnToMenu() {
		if(gameState.resumable)
			hasSave = true;
		else
		if(!gameState.resumable)
			hasSave = false;
		switchScreen(1);
	}

	/**
	 * Rebuilds the menu for screen 1 (main) or 12 (info). Screen 13 toggles sound and then
	 * rebuilds the main menu.
	 */
	private void buildMenu(int i) {
		switch(i){
		case 1:
			ListCanvas listcanvas;
			// The count is taken once, and index 0 is deleted that many times, which empties the
			// list.
			for(int i1 = (listcanvas = menuList).count, j = 0; j < i1; j++)
				menuList.delete(0);
			menuList.setTitle("Lonely Fairy");
			try{
				// Resume appears only when a save exists, which shifts the entries below it.
				// commandAction adds 1 to the index when there is no save, so the screens always
				// map the same way: Resume 10, New Game 11, Info 12, Sound 13.
				if(hasSave){
					(listcanvas = menuList).append("Resume");
				}
				menuList.append("New Game");
				(listcanvas = menuList).append("Info");
				if(!gameState.soundOff){
					(listcanvas = menuList).append("Sound-On");
				}else{
					(listcanvas = menuList).append("Sound-Off");
				}
				
			}  catch (Exception exception1) {
			}
			menuList.addCommand(exitCommand);
			menuList.removeCommand(backCommand);
			break;
		case 12:			
			ListCanvas listcanvas1;
			for(int k = (listcanvas1 = menuList).count, l = 0; l < k; l++)
				menuList.delete(0);
			menuList.setTitle("Info");
			menuList.removeCommand(exitCommand);
			try{
				menuList.append("High Score");
				menuList.append("Scoring");
				menuList.append("About Us");
				menuList.append("Disclaimer");
			} catch(Exception _Sex){

			}
			menuList.addCommand(backCommand);
			menuList.removeCommand(exitCommand);
			break;
		case 13:
			if(!gameState.soundOff)
				gameState.soundOff = true;
			else
			if(gameState.soundOff)
				gameState.soundOff = false;
			// This keeps the cursor on the sound entry after the rebuild: index 3 when Resume is
			// listed, otherwise 2.
			if(gameState.resumable)
				(listcanvas = menuList).selected = 3;
			else
				(listcanvas = menuList).selected = 2;
			buildMenu(1);
			break;
		default:
			break;
		}
		menuList.addCommand(selectCommand);
		return;
	}

	/**
	 * Screen ids nest by decimal digit. A child screen is parent*10+index and Back goes to id/10.
	 * For example, Info 12 with index 1 gives 121 (Scoring), and 121/10 returns to 12.
	 */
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
			// Screen 13 is stored as 1 so the next selection is mapped from the main menu.
			screenId = i;
			if(screenId == 13)
				screenId = 1;
			break;
		case 10:
			flashLights();
			FairyCanvas fairycanvas;
			(fairycanvas = gameCanvas).gs.stopped = false;
			fairycanvas.flapReleased = true;
			fairycanvas.gs.flapOn = true;
			if(fairycanvas.gs.themeLoaded)
				try{
					if(fairycanvas.themeImage == null)
						fairycanvas.themeImage = Image.createImage("/theme.jpg");
				} catch(Exception _sE15){ }
			else{
				fairycanvas.unloadImages();
				fairycanvas.loadImages();
			}
			// Only levels 1 to 3 set a scroll speed. Any other level keeps the previous value.
			switch(fairycanvas.gs.level){
			case 1:
				fairycanvas.scrollSpeed = 7;
				break;
			case 2:
			case 3:
				fairycanvas.scrollSpeed = 10;
				break;
			default:
				break;

			}
			// The thread is created once and reused on later entries, so resuming never starts a
			// second game loop.
			if(fairycanvas.gameThread == null){
				fairycanvas.gameThread = new Thread(fairycanvas);
				fairycanvas.gameThread.start();
			}
			display.setCurrent(gameCanvas);
			screenId = 10;
			break;
		case 11:
			flashLights();
			infoScreen.setTitle("Story");
			infoScreen.addCommand(skipCommand);
			infoScreen.openNext = true;
			infoScreen.wrapText(textResource.getText("Story"));
			display.setCurrent(infoScreen);
			screenId = 11;
			break;
		// This does the same as case 11.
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
			// A score of zero or below is shown as 0.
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
		if(!gameState.stopped)
		gameCanvas.pauseGame();		
	}

	/**
	 * The state is marked paused before saving. When a quit or exit was requested, resumable is
	 * cleared so no Resume is offered on the next launch.
	 */
	protected void destroyApp(boolean flag) {
		gameState.stopped = true;
		if(gameState.exitRequested || gameState.quitting){
			gameState.resumable = false;
			gameState.exitRequested = false;
			gameState.quitting = false;
			gameState.pending = 0;
		}
		try{
			// There is a short 50 ms pause before the state is written.
			Thread.sleep(50L);
		}catch(Exception _sE15){ }
		gameState.save(true);
		
		WRAPPER.verifyLicense(this);
		
		
	}

	public void commandAction(Command command, Displayable displayable) {
		try{
			if(command == selectCommand){
				menuList.removeCommand(selectCommand);
				menuList.removeCommand(backCommand);
			} else	if(command == okCommand)
				 infoScreen.removeCommand(okCommand);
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
				// A tens digit of 0 means the main menu (id 1) is current.
				if(screenId / 10 == 0){
					int k = menuList.selected;
					if(!hasSave)
						k++;
					// sound toggle entry
					if(k == 3)
						gameState.save(false);
					switchScreen(screenId * 10 + k);
				} else{
					int l = screenId / 100;
					int i1 = menuList.selected;
					switchScreen(screenId * 10 + i1);
				}
				return;
			}
			if(command == backCommand || command == okCommand){
				// Back and Ok move up one level: 120 goes to 12, and 12 goes to 1.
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

	public static void flashLights() {
		try{
			// The Nokia light call turns light 0 up to level 90. Failures are ignored on devices
			// without it.
			DeviceControl.setLights(0, 90);
			return;
		}catch(Exception _ex){
			return;
		}
	}

	/**
	 * Before starting its own player, each id deallocates every other player and sets it to null,
	 * so only one player is held at a time. The id mapping is 0 start, 1 end, 2 congrats, 3 pick,
	 * 4 blast.
	 */
	public final void playSound(int _sid) 
    {
		if(!gameState.soundOff)
		try
		{
			switch(_sid){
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
				// 400 is Player.STARTED, so the player is started only if it is not already
				// playing.
				if(startMusic.getState() != 400){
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
				if(endMusic.getState() != 400){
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
				if(congratsMusic.getState() != 400){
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
				if(pickMusic.getState() != 400){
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
				if(blastMusic.getState() != 400){
					blastMusic.start();
				}
				break;
			}
	    }
		catch(Throwable t)
		{
			System.out.println("Exception in playSound");
		}
    }


}
