/*
 * Standalone entry point: opens the wrapper window with default VNC parameters.
 */
package remote.appWrapper.implementations.ultravnc.gui;

public class PzUltraVNCWrapper {
	public static void main(String[] argv){
		WrapperMainWin rmw = new WrapperMainWin(null);
		rmw.setVisible(true);
		
	}
}
