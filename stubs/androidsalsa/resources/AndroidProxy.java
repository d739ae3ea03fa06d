// Stand-in for the Android host proxy (see README: stubs/): the activity that hosts the theater
// hands actors its content resolver and window.
package androidsalsa.resources;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.view.Window;

public class AndroidProxy extends Activity {
	private static AndroidProxy host;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		host = this;
	}

	public static ContentResolver ContentResolverCall() {
		return host.getContentResolver();
	}

	public static Window WindowCall() {
		return host.getWindow();
	}
}
