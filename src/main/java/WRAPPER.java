/*
 * Wraps the game MIDlet in a license check. The first startApp() hands the MIDlet to a
 * LicenseChecker instead of starting the game, and later calls reach the game only once
 * licenseChecking is false. restart() and quit() clear that flag.
 */
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends LonelyFairy {

	public static void verifyLicense(MIDlet midlet) {

	// Only a WRAPPER instance goes through the checker's finish(); any other MIDlet is destroyed
	// directly.
	if (midlet instanceof WRAPPER) {
		    licenseChecking = true;
			LicenseChecker logoa = new LicenseChecker(midlet);
			logoa.setKey("YOUR_APP_ID");
			logoa.attach((WRAPPER) midlet);
			logoa.finish();
	} else {
		midlet.notifyDestroyed();
		}
	}

	private boolean launched;
	private static boolean licenseChecking;

	public final void quit() {
		licenseChecking = false;
		super.notifyDestroyed();
	}

    public void startApp(){
       if(launched){
		if (licenseChecking == false) {
		       try {
			  super.startApp();
		       } catch (Exception e) {
		       } 
		}
	}else{
	  licenseChecking = true;
	  launched = true;
	  LicenseChecker logocc = new LicenseChecker(this);    	
	  logocc.setKey("YOUR_APP_ID");
	  logocc.attach(this);    	
	  logocc.check();
	}
    }

	/**
	 * Runs the game's initialize() and startApp() again. Any exception from either is rethrown as
	 * an Error carrying its text.
	 */
	public final void restart() 
	{
		licenseChecking = false;
		try 
		{ 
			super.initialize(); 
		} 
		catch (Exception ex) 
		{ 
			throw new Error(ex.toString()); 
		}
		try 
		{ 
			startApp(); 
		} 
		catch (Exception ex) 
		{ 
			throw new Error(ex.getMessage()); 
		} 
	}
}
