/*
 * Holds the Status service while bound: on connect the binder is cast to Status.LocalBinder to get
 * the service, and on disconnect the field goes back to null.
 */
package pl.jalrazo.beautiful.battery;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class RestartService implements ServiceConnection {
	public Status biService;
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service){
		biService = ((Status.LocalBinder)service).getService();
	}
	@Override
	public void onServiceDisconnected(ComponentName name){
		biService = null;
	}
}
