/*
 * Wraps the Apple Application class so a listener can receive its application events.
 */
package extractor;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationListener;

public class MacOSAppAdapter extends Application {

	public void register(ApplicationListener appListener) {
		this.addApplicationListener(appListener);
	}
}
