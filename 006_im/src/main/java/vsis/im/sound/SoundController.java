/*
 * Loads a fixed set of audio clips from a sounds directory and plays one of them by file name
 * while sound is switched on. init must run first to fill the clip fields. start then reads the
 * on/off flag from the user's options, obtained through the PersistenceController service, and
 * registers this object as an option listener so later changes reach setSoundActivated. The error
 * sound is played statically, independent of any instance.
 */
package vsis.im.sound;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.File;
import java.net.MalformedURLException;

import vsis.im.ServiceProvider;
import vsis.im.ServiceProviderManager;
import vsis.im.model.OptionListener;
import vsis.im.model.Options;
import vsis.im.model.User;
import vsis.im.storage.ModelPersistenceController;
import vsis.im.view.GuiController;

public class SoundController implements ServiceProvider, OptionListener {
	public static final String SERVICE_NAME = "SoundController";
	public static String INCOMING_MESSAGE = "incoming.au";
	public static String OUTGOING_MESSAGE = "outgoing.au";
	public static String USER_GOES_ONLINE = "online.au";
	public static String USER_GOES_OFFLINE = "offline.au";
	public static String BUDDYSTATUS_CHANGED = "changed.au";
	public static String STARTUP = "startup.au";
	public static String EXIT = "exit.au";
	public static String ERROR = "error.au";
	/**
	 * The repeated "./" segments each resolve to the current directory, so clips are looked up in
	 * a sounds folder below the working directory.
	 */
	public static String SOUNDPATH = "././././sounds/";
	private AudioClip incoming;
	private AudioClip outgoing;
	private AudioClip useronline;
	private AudioClip useroffline;
	private AudioClip buddychanged;
	private AudioClip startup;
	private AudioClip exit;
	private AudioClip error;
	/**
	 * Gate for playSound; it is false until start copies the option value.
	 */
	private boolean sound;

	/**
	 * Uses the Applet class to get an AudioClip object from a file.
	 * All sounds are available in every instance.
	 */
	public void init() {
		// If any URL conversion throws, the clips after it stay null; playSound checks each clip
		// for null, so those names then play nothing.
		try {
			incoming = Applet.newAudioClip(new File(SOUNDPATH + INCOMING_MESSAGE).toURL());
			outgoing = Applet.newAudioClip(new File(SOUNDPATH + OUTGOING_MESSAGE).toURL());
			useronline = Applet.newAudioClip(new File(SOUNDPATH + USER_GOES_ONLINE).toURL());
			useroffline = Applet.newAudioClip(new File(SOUNDPATH + USER_GOES_OFFLINE).toURL());
			buddychanged = Applet.newAudioClip(new File(SOUNDPATH + BUDDYSTATUS_CHANGED).toURL());
			startup = Applet.newAudioClip(new File(SOUNDPATH + STARTUP).toURL());
			exit = Applet.newAudioClip(new File(SOUNDPATH + EXIT).toURL());
		} catch (MalformedURLException mue) {
			GuiController.showException(mue);
		}
	}

	/*
	   Uses the ModelPersistenceController to get the correct aktual values
	   after startup automatically.
	    */
	public void start() {
		ModelPersistenceController pc =
		    (ModelPersistenceController) ServiceProviderManager.getInstance().getService(
		            "PersistenceController");
		User user = pc.getUser();
		Options options = user.getOptions();
		// The flag is seeded once here; afterwards only setSoundActivated, also reached through
		// soundChanged, changes it.
		sound = options.isSoundActivated();
		options.addOptionListener("SoundControl", this, 1);
	}

	public void stop() {
	}

	/**
	 * @param name of the Audioclip that shall be played.
	 */
	public void playSound(String name) {
		// Each constant is compared separately, so a name matching none of them, such as the error
		// file name, plays nothing. With sound on, a null name throws NullPointerException.
		// Example: playSound("incoming.au") with sound on plays the incoming clip.
		if (sound) {
			if (name.equals(INCOMING_MESSAGE)) {
				if (incoming != null) {
					incoming.play();
				}
			}
			if (name.equals(OUTGOING_MESSAGE)) {
				if (outgoing != null) {
					outgoing.play();
				}
			}
			if (name.equals(USER_GOES_ONLINE)) {
				if (useronline != null) {
					useronline.play();
				}
			}
			if (name.equals(USER_GOES_OFFLINE)) {
				if (useroffline != null) {
					useroffline.play();
				}
			}
			if (name.equals(BUDDYSTATUS_CHANGED)) {
				if (buddychanged != null) {
					buddychanged.play();
				}
			}
			if (name.equals(STARTUP)) {
				if (startup != null) {
					startup.play();
				}
			}
			if (name.equals(EXIT)) {
				if (exit != null) {
					exit.play();
				}
			}
		}
	}

	public boolean isSoundActivated() {
		return sound;
	}

	public void setSoundActivated(boolean sound) {
		this.sound = sound;
	}

	public void soundChanged(boolean isSoundOn) {
		setSoundActivated(isSoundOn);
	}

	public static void playErrorSound() {
		// Builds a new clip from the error file on every call instead of using a field, so it
		// works without init; any exception while loading or playing is caught and ignored.
		try {
			File errorfile = new File(SOUNDPATH + ERROR);
			AudioClip error = Applet.newAudioClip(errorfile.toURL());
			error.play();
		} catch (Exception e) {
		}
	}
}
